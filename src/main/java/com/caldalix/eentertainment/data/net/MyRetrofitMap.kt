/*
 * Creates the Retrofit client behind MyAMapService once, on first access. Its base URL is the
 * api.map system property, or the geocode default.
 */
package com.caldalix.eentertainment.data.net

import com.caldalix.net.createRetrofit
import retrofit2.Retrofit

class MyRetrofitMap private constructor() {

    companion object {
        val instance : Retrofit
            get() = Holder.service
    }

    private object Holder {
        val service: Retrofit = createRetrofit(System.getProperty("api.map", "https://restapi.amap.com/v3/geocode/"), 60L, 60L, 60L, false)
    }
}
