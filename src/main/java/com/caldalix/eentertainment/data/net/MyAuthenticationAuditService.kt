/*
 * Exposes one AuthenticationAuditService proxy. It is built from the shared MyRetrofit client when
 * instance is first read and reused afterwards.
 */
package com.caldalix.eentertainment.data.net

class MyAuthenticationAuditService private constructor() {

    companion object {
        val instance: AuthenticationAuditService?
            get() = Holder.service
    }

    private object Holder {
        val service: AuthenticationAuditService? = MyRetrofit.instance.create(AuthenticationAuditService::class.java)
    }
}
