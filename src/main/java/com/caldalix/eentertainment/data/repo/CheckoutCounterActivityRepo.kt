/*
 * Loads the available payment methods and starts two kinds of payment, one by order number and one
 * for a VIP purchase by order id, each through a different Retrofit service. The public methods
 * return three MutableLiveData fields, and isFetch decides whether a new request is enqueued
 * first. Payment methods are mapped from GetPayMethodsModel to PaymentMethod on an AsyncTask and
 * published from onPostExecute on the main thread. The two payment responses are published
 * directly from their Retrofit callbacks.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask
import com.caldalix.eentertainment.data.PaymentMethod
import com.caldalix.eentertainment.data.net.GetPayMethodsModel
import com.caldalix.eentertainment.data.net.GetPayMethodsResponse
import com.caldalix.eentertainment.data.net.MyAccountService
import com.caldalix.eentertainment.data.net.MyOrderService
import com.caldalix.eentertainment.data.net.MySettingService
import com.caldalix.eentertainment.data.net.PayForBuyVipResponse
import com.caldalix.eentertainment.data.net.PayResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutCounterActivityRepo {

    private val dataPaymentMethod: MutableLiveData<List<PaymentMethod>> = MutableLiveData()
    private val dataPay: MutableLiveData<PayResponse> = MutableLiveData()
    private val dataPayVip: MutableLiveData<PayForBuyVipResponse> = MutableLiveData()

    fun getPaymentMethod(isFetch: Boolean): LiveData<List<PaymentMethod>> {
        if (isFetch) fetchPaymentMethod()
        return dataPaymentMethod
    }

    private fun fetchPaymentMethod() {
        // If getInstance() returns null, the ?. chain sends no request and dataPaymentMethod keeps
        // its current value.
        val mySettingService = MySettingService.getInstance()
        val call = mySettingService?.getPayMethods()
        call?.enqueue(object : Callback<GetPayMethodsResponse> {
            override fun onFailure(call: Call<GetPayMethodsResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetPayMethodsResponse>?, resp: Response<GetPayMethodsResponse>?) {
                val response = resp?.body() ?: return
                // A missing body or a missing data list returns early, so observers keep the last
                // published list.
                val data = response.data ?: return
                @SuppressLint("StaticFieldLeak")
                val asyncTask = object : AsyncTask<List<GetPayMethodsModel>, Void, List<PaymentMethod>>() {
                    override fun doInBackground(vararg params: List<GetPayMethodsModel>?): List<PaymentMethod> {
                        val paymentMethods = ArrayList<PaymentMethod>()
                        val dataList = params[0]
                        // The list arrives as the single vararg argument; null entries are
                        // dropped, and a null methodName or picUrl becomes an empty string.
                        dataList?.forEach {
                            if (it != null) {
                                // isDefault arrives as a number, and only 1 marks the default
                                // method, so 0 or any other value gives false.
                                paymentMethods.add(PaymentMethod(it.id, it.methodName ?: "", it.picUrl
                                        ?: "", it.isDefault == 1))
                            }
                        }
                        return paymentMethods
                    }

                    override fun onPostExecute(result: List<PaymentMethod>?) {
                        if (result != null) {
                            dataPaymentMethod.value = result
                        }
                    }
                }
                asyncTask.execute(data)
            }
        })
    }

    /**
     * orderNum and methodId go unchanged to MyOrderService.pay. Every non-null body, successful or
     * not, replaces dataPay, so observers must check the response's outcome.
     */
    fun pay(isFetch: Boolean, orderNum: String, methodId: Int): LiveData<PayResponse> {
        if (isFetch) fetchPay(orderNum, methodId)
        return dataPay
    }

    private fun fetchPay(orderNum: String, methodId: Int) {
        val myOrderService = MyOrderService.getInstance()
        val call = myOrderService?.pay(orderNum, methodId)
        call?.enqueue(object : Callback<PayResponse> {
            override fun onFailure(call: Call<PayResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<PayResponse>?, resp: Response<PayResponse>?) {
                val response = resp?.body() ?: return
                dataPay.value = response
            }
        })
    }

    /**
     * Takes a numeric orderId rather than an order number and goes through MyAccountService. Like
     * pay, it publishes any non-null body into dataPayVip.
     */
    fun payVip(isFetch: Boolean, orderId: Int, methodId: Int): LiveData<PayForBuyVipResponse> {
        if (isFetch) fetchPayVip(orderId, methodId)
        return dataPayVip
    }

    private fun fetchPayVip(orderId: Int, methodId: Int) {
        val myAccountService = MyAccountService.getInstance()
        val call = myAccountService?.payForBuyVip(orderId, methodId)
        call?.enqueue(object : Callback<PayForBuyVipResponse> {
            override fun onFailure(call: Call<PayForBuyVipResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<PayForBuyVipResponse>?, resp: Response<PayForBuyVipResponse>?) {
                val response = resp?.body() ?: return
                dataPayVip.value = response
            }
        })
    }
}
