package com.caldalix.eentertainment.data.net

class MyAdZoneService private constructor() {

    companion object {
        val instance: AdZoneService?
            get() = Holder.service
    }

    /**
     * Holder is initialised on the first read of instance, so the JVM builds the service once.
     */
    private object Holder {
        val service: AdZoneService? = MyRetrofit.instance.create(AdZoneService::class.java)
    }
}
