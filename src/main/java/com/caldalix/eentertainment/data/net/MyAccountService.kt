package com.caldalix.eentertainment.data.net

class MyAccountService private constructor() {

    companion object {
        fun getInstance(): AccountService? = Holder.service
    }

    /**
     * Holder is initialised on the first getInstance call, so the JVM builds the service once.
     */
    private object Holder {
        val service: AccountService? = MyRetrofit.instance.create(AccountService::class.java)
    }
}
