package com.caldalix.eentertainment.data.net

class MyNewsService private constructor() {

    companion object {
        val instance: NewsService?
            get() = Holder.service
    }

    /**
     * Holder is initialised on the first read of instance, so the JVM builds the service once.
     */
    private object Holder {
        val service: NewsService? = MyRetrofit.instance.create(NewsService::class.java)
    }
}
