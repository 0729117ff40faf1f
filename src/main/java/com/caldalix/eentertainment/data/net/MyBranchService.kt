/*
 * Gives callers one BranchService proxy, created from MyRetrofit on first access to instance and
 * then reused.
 */
package com.caldalix.eentertainment.data.net

class MyBranchService private constructor() {

    companion object {
        val instance: BranchService?
            get() = Holder.service
    }

    private object Holder {
        val service: BranchService? = MyRetrofit.instance.create(BranchService::class.java)
    }
}
