/*
 * Sends the payment-method lookup and both pay calls through one shared repository. Whichever of
 * the three methods runs first builds the repository, and the others reuse it, so the calls may
 * come in any order.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.PaymentMethod
import com.caldalix.eentertainment.data.net.PayForBuyVipResponse
import com.caldalix.eentertainment.data.net.PayResponse
import com.caldalix.eentertainment.data.repo.CheckoutCounterActivityRepo

class CheckoutCounterActivityViewModel : ViewModel() {
    private var repo: CheckoutCounterActivityRepo? = null

    fun getPaymentMethod(isFetch: Boolean): LiveData<List<PaymentMethod>> {
        if (null == repo) {
            repo = CheckoutCounterActivityRepo()
        }
        return repo!!.getPaymentMethod(isFetch)
    }

    fun pay(
        isFetch: Boolean,
        orderNum: String,
        methodId: Int
    ): LiveData<PayResponse> {
        if (null == repo) {
            repo = CheckoutCounterActivityRepo()
        }
        return repo!!.pay(isFetch, orderNum, methodId)
    }

    /**
     * pay identifies the order by a String number, while payVip takes an Int order id and returns
     * a different response type.
     */
    fun payVip(
        isFetch: Boolean,
        orderId: Int,
        methodId: Int
    ): LiveData<PayForBuyVipResponse> {
        if (null == repo) {
            repo = CheckoutCounterActivityRepo()
        }
        return repo!!.payVip(isFetch, orderId, methodId)
    }
}
