/*
 * Creates one WeiboService proxy from MyRetrofitWeibo, not MyRetrofit, on the first getInstance
 * call, then reuses it.
 */
package com.caldalix.eentertainment.data.net

class MyWeiboService private constructor() {

    companion object {
        fun getInstance(): WeiboService? = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE: WeiboService? = MyRetrofitWeibo.instance.create(WeiboService::class.java)
    }

}
