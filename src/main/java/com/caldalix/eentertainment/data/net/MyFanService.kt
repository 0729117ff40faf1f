package com.caldalix.eentertainment.data.net

class MyFanService private constructor() {

    companion object {
        fun getInstance(): FanService? = Holder.service
    }

    /**
     * Holder is initialised on the first getInstance call, so the JVM builds the service once.
     */
    private object Holder {
        val service: FanService? = MyRetrofit.instance.create(FanService::class.java)
    }
}
