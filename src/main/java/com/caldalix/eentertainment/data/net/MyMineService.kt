package com.caldalix.eentertainment.data.net

class MyMineService private constructor() {

    companion object {
        val instance: MineService?
            get() = Holder.service
    }

    /**
     * Holder is initialised on the first read of instance, so the JVM builds the service once.
     */
    private object Holder {
        val service: MineService? = MyRetrofit.instance.create(MineService::class.java)
    }
}
