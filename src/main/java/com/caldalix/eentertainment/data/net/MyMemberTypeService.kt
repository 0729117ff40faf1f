/*
 * Keeps a single MemberTypeService proxy, created from MyRetrofit the first time instance is
 * accessed and shared by all callers.
 */
package com.caldalix.eentertainment.data.net

class MyMemberTypeService private constructor() {

    companion object {
        val instance: MemberTypeService?
            get() = Holder.service
    }

    private object Holder {
        val service: MemberTypeService? = MyRetrofit.instance.create(MemberTypeService::class.java)
    }
}
