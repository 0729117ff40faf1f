package com.caldalix.eentertainment.data.net

class MyLikeRecordService private constructor() {

    companion object {
        val instance: LikeRecordService?
            get() = Holder.service
    }

    /**
     * Holder is initialised on the first read of instance, so the JVM builds the service once.
     */
    private object Holder {
        val service: LikeRecordService? = MyRetrofit.instance.create(LikeRecordService::class.java)
    }
}
