package com.caldalix.eentertainment.data.net

class MyAdZoneService private constructor() {

    companion object {
        fun getInstance(): AdZoneService? = Holder.service
    }

    /**
     * Holder is initialised on the first getInstance call, so the JVM builds the service once.
     */
    private object Holder {
        val service: AdZoneService? = MyRetrofit.instance.create(AdZoneService::class.java)
    }
}
