package com.caldalix.eentertainment.data.net

class MyNewsService private constructor() {

    companion object {
        fun getInstance(): NewsService? = Holder.service
    }

    /**
     * Holder is initialised on the first getInstance call, so the JVM builds the service once.
     */
    private object Holder {
        val service: NewsService? = MyRetrofit.instance.create(NewsService::class.java)
    }
}
