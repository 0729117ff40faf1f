package com.caldalix.eentertainment.data.net

class MyFanService private constructor() {

    companion object {
        val instance: FanService?
            get() = Holder.service
    }

    /**
     * Holder is initialised on the first read of instance, so the JVM builds the service once.
     */
    private object Holder {
        val service: FanService? = MyRetrofit.instance.create(FanService::class.java)
    }
}
