/*
 * Keeps one Retrofit client for its whole run, built on first getInstance call from the api.weixin
 * system property or a fixed fallback base URL.
 */
package com.caldalix.eentertainment.data.net

import com.caldalix.net.createRetrofit
import retrofit2.Retrofit

class MyRetrofitWeixin private constructor() {

    companion object {
        fun getInstance(): Retrofit = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE: Retrofit = createRetrofit(System.getProperty("api.weixin", "https://api.weixin.qq.com/sns/"), 60, 60, 60, false)
    }

}
