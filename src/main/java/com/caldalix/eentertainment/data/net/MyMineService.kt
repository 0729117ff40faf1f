package com.caldalix.eentertainment.data.net

class MyMineService private constructor() {

    companion object {
        fun getInstance(): MineService? = Holder.service
    }

    /**
     * Holder is initialised on the first getInstance call, so the JVM builds the service once.
     */
    private object Holder {
        val service: MineService? = MyRetrofit.instance.create(MineService::class.java)
    }
}
