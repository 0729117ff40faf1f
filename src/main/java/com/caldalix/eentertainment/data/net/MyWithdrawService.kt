package com.caldalix.eentertainment.data.net

/**
 * Holds one WithdrawService proxy from MyRetrofit. Every reader of instance gets that same proxy.
 */
class MyWithdrawService private constructor() {

    companion object {
        val instance: WithdrawService? get() = Holder.INSTANCE
    }

    /**
     * Built lazily and once, on the first read of instance, by JVM class initialisation.
     */
    private object Holder {
        val INSTANCE: WithdrawService? = MyRetrofit.instance.create(WithdrawService::class.java)
    }
}
