/*
 * Creates one XiaomiService proxy from MyRetrofit on the first getInstance call, then returns that
 * same proxy.
 */
package com.caldalix.eentertainment.data.net

class MyXiaomiService private constructor() {

    companion object {
        fun getInstance(): XiaomiService? = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE: XiaomiService? = MyRetrofit.instance.create(XiaomiService::class.java)
    }

}
