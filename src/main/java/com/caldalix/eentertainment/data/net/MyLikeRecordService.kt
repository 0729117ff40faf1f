package com.caldalix.eentertainment.data.net

class MyLikeRecordService private constructor() {

    companion object {
        fun getInstance(): LikeRecordService? = Holder.service
    }

    /**
     * Holder is initialised on the first getInstance call, so the JVM builds the service once.
     */
    private object Holder {
        val service: LikeRecordService? = MyRetrofit.instance.create(LikeRecordService::class.java)
    }
}
