/*
 * Holds one FeedbackService proxy, created lazily from MyRetrofit when instance is first read and
 * returned on each later read.
 */
package com.caldalix.eentertainment.data.net

class MyFeedbackService private constructor() {

    companion object {
        val instance: FeedbackService?
            get() = Holder.service
    }

    private object Holder {
        val service: FeedbackService? = MyRetrofit.instance.create(FeedbackService::class.java)
    }
}
