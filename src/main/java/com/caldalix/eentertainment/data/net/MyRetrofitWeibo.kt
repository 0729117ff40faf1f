/*
 * Creates a lazily built Retrofit client whose base URL comes from the api.weibo system property,
 * falling back to the built-in address when it is unset.
 */
package com.caldalix.eentertainment.data.net

import com.caldalix.net.createRetrofit
import retrofit2.Retrofit

class MyRetrofitWeibo private constructor() {

    companion object {
        val instance : Retrofit
            get() = MyRetrofitWeibo.Holder.service
    }

    private object Holder {
        val service: Retrofit = createRetrofit(System.getProperty("api.weibo", "https://api.weibo.com/2/"), 60L, 60L, 60L, false)
    }
}
