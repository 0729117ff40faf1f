/*
 * Builds the shared Retrofit client that most service holders use, once, on first read of
 * instance. The base URL comes from the api.base system property when it is set.
 */
package com.caldalix.eentertainment.data.net

import com.caldalix.net.createRetrofit
import retrofit2.Retrofit

class MyRetrofit private constructor() {

    companion object {
        val instance : Retrofit
        get() = Holder.service
    }

    private object Holder {
        val service: Retrofit = createRetrofit(System.getProperty("api.base", "https://backend.example/api/"), 60L, 60L, 60L, false)
    }
}
