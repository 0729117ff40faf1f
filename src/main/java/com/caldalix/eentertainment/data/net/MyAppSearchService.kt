package com.caldalix.eentertainment.data.net

class MyAppSearchService private constructor(){

    companion object {
        fun getInstance(): AppSearchService? = Holder.service
    }

    /**
     * Holder is initialised on the first getInstance call, so the JVM builds the service once.
     */
    private object Holder {
        val service : AppSearchService? = MyRetrofit.instance.create(AppSearchService::class.java)
    }
}
