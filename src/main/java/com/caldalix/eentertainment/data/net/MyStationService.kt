package com.caldalix.eentertainment.data.net

/**
 * Holds one StationService proxy from MyRetrofit. Every reader of instance gets that same proxy.
 */
class MyStationService private constructor() {

    companion object {
        val instance: StationService? get() = Holder.INSTANCE
    }

    /**
     * Built lazily and once, on the first read of instance, by JVM class initialisation.
     */
    private object Holder {
        val INSTANCE: StationService? = MyRetrofit.instance.create(StationService::class.java)
    }

}
