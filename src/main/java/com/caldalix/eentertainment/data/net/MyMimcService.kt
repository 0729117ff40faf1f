/*
 * Returns one non-null MimcService proxy, built lazily from the MyRetrofitMimc client rather than
 * from MyRetrofit.
 */
package com.caldalix.eentertainment.data.net

class MyMimcService private constructor() {

    companion object {
        fun getInstance(): MimcService = MyMimcService.Holder.service
    }

    private object Holder {
        val service: MimcService = MyRetrofitMimc.instance.create(MimcService::class.java)
    }
}
