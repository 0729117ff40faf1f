package com.caldalix.eentertainment.data.net

/**
 * Holds one StationService proxy from MyRetrofit. Every getInstance caller gets that same proxy.
 */
class MyStationService private constructor() {

    companion object {
        fun getInstance(): StationService? = Holder.INSTANCE
    }

    /**
     * Built lazily and once, on the first getInstance call, by JVM class initialisation.
     */
    private object Holder {
        val INSTANCE: StationService? = MyRetrofit.getInstance().create(StationService::class.java)
    }

}
