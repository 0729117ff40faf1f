package com.caldalix.eentertainment.data.net

class MyOrderService private constructor() {

    companion object {
        fun getInstance(): OrderService? = Holder.service
    }

    /**
     * Holder is initialised on the first getInstance call, so the JVM builds the service once.
     */
    private object Holder {
        val service: OrderService? = MyRetrofit.instance.create(OrderService::class.java)
    }
}
