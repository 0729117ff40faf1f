/*
 * Lazily creates one AMapService proxy from the MyRetrofitMap client and exposes it through
 * instance.
 */
package com.caldalix.eentertainment.data.net

class MyAMapService private constructor() {

    companion object {
        val instance: AMapService?
            get() = Holder.service
    }

    private object Holder {
        val service: AMapService? = MyRetrofitMap.instance.create(AMapService::class.java)
    }
}
