/*
 * Creates one SettingService proxy from MyRetrofit on the first getInstance call, then returns
 * that same proxy.
 */
package com.caldalix.eentertainment.data.net

class MySettingService private constructor() {

    companion object {
        fun getInstance(): SettingService? = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE: SettingService? = MyRetrofit.instance.create(SettingService::class.java)
    }

}
