package com.caldalix.eentertainment.data.net

class MyOrderService private constructor() {

    companion object {
        val instance: OrderService?
            get() = Holder.service
    }

    /**
     * Holder is initialised on the first read of instance, so the JVM builds the service once.
     */
    private object Holder {
        val service: OrderService? = MyRetrofit.instance.create(OrderService::class.java)
    }
}
