package com.caldalix.eentertainment.data.net

/**
 * Holds one UserHomepageService proxy from MyRetrofit. Every getInstance caller gets that same
 * proxy.
 */
class MyUserHomepageService private constructor() {

    companion object {
        fun getInstance(): UserHomepageService? = Holder.INSTANCE
    }

    /**
     * Built lazily and once, on the first getInstance call, by JVM class initialisation.
     */
    private object Holder {
        val INSTANCE: UserHomepageService? = MyRetrofit.getInstance().create(UserHomepageService::class.java)
    }

}
