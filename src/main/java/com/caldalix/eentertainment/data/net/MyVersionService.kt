/*
 * Creates one VersionService proxy from MyRetrofit on the first getInstance call; unlike its
 * neighbours it is typed non-null.
 */
package com.caldalix.eentertainment.data.net

class MyVersionService private constructor() {

    companion object {
        fun getInstance(): VersionService = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE: VersionService = MyRetrofit.instance.create(VersionService::class.java)
    }

}
