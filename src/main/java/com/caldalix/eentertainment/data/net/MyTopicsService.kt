/*
 * Creates one TopicsService proxy from MyRetrofit on the first getInstance call, then returns that
 * same proxy.
 */
package com.caldalix.eentertainment.data.net

class MyTopicsService private constructor() {

    companion object {
        fun getInstance(): TopicsService? = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE: TopicsService? = MyRetrofit.instance.create(TopicsService::class.java)
    }

}
