package com.caldalix.eentertainment.data.net

class MyAppSearchService private constructor(){

    companion object {
        val instance : AppSearchService?
        get() = Holder.service
    }

    /**
     * Holder is initialised on the first read of instance, so the JVM builds the service once.
     */
    private object Holder {
        val service : AppSearchService? = MyRetrofit.instance.create(AppSearchService::class.java)
    }
}
