package com.caldalix.eentertainment.data.net

class MyAccountService private constructor() {

    companion object {
        val instance: AccountService?
            get() = Holder.service
    }

    /**
     * Holder is initialised on the first read of instance, so the JVM builds the service once.
     */
    private object Holder {
        val service: AccountService? = MyRetrofit.instance.create(AccountService::class.java)
    }
}
