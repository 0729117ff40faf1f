package com.caldalix.eentertainment.data.net

/**
 * Holds one WithdrawService proxy from MyRetrofit. Every getInstance caller gets that same proxy.
 */
class MyWithdrawService private constructor() {

    companion object {
        fun getInstance(): WithdrawService? = Holder.INSTANCE
    }

    /**
     * Built lazily and once, on the first getInstance call, by JVM class initialisation.
     */
    private object Holder {
        val INSTANCE: WithdrawService? = MyRetrofit.getInstance().create(WithdrawService::class.java)
    }
}
