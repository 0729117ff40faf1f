package com.caldalix.eentertainment.data.net

/**
 * Holds one UserHomepageService proxy from MyRetrofit. Every reader of instance gets that same
 * proxy.
 */
class MyUserHomepageService private constructor() {

    companion object {
        val instance: UserHomepageService? get() = Holder.INSTANCE
    }

    /**
     * Built lazily and once, on the first read of instance, by JVM class initialisation.
     */
    private object Holder {
        val INSTANCE: UserHomepageService? = MyRetrofit.instance.create(UserHomepageService::class.java)
    }

}
