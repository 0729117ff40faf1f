/*
 * Lazily builds the separate Retrofit client behind MimcService. The base URL comes from the
 * api.mimc system property when set, and the built-in default otherwise.
 */
package com.caldalix.eentertainment.data.net

import com.caldalix.net.createRetrofit
import retrofit2.Retrofit

class MyRetrofitMimc private constructor() {

    companion object {
        val instance : Retrofit
            get() = MyRetrofitMimc.Holder.service
    }

    private object Holder {
        val service: Retrofit = createRetrofit(System.getProperty("api.mimc", "https://mimc.chat.xiaomi.net/api/"), 60L, 60L, 60L, false)
    }
}
