/*
 * Creates one WeixinService proxy from the MyRetrofitWeixin client on the first getInstance call,
 * so its requests use that client's base URL.
 */
package com.caldalix.eentertainment.data.net

class MyWeixinService private constructor() {

    companion object {
        fun getInstance(): WeixinService? = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE: WeixinService? = MyRetrofitWeixin.getInstance().create(WeixinService::class.java)
    }

}
