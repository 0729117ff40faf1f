/*
 * Provides one LoginService proxy, built from MyRetrofit on first use of instance and shared
 * afterwards.
 */
package com.caldalix.eentertainment.data.net

class MyLoginService private constructor() {

    companion object {
        val instance: LoginService?
        get() = Holder.service
    }

    private object Holder {
        val service: LoginService? = MyRetrofit.instance.create(LoginService::class.java)
    }
}
