/*
 * Provides two LiveData lists for a pay-result screen, both built from constant values in
 * AsyncTasks and published on the main thread by onPostExecute. Each getter starts its task only
 * when isFetch is true and always returns the same backing field.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.PayResult

class PayResultActivityRepo {
    private val dataPayResult = MutableLiveData<List<PayResult>>()
    private val dataProduct = MutableLiveData<List<PayResult>>()

    fun getPayResult(isFetch: Boolean): LiveData<List<PayResult>> {
        if (isFetch) {
            fetchPayResult()
        }
        return dataPayResult
    }

    private fun fetchPayResult() {
        object : AsyncTask<Unit, Void, List<PayResult>>() {
            override fun doInBackground(vararg params: Unit?): List<PayResult> {
                val list = ArrayList<PayResult>()
                // The list always has exactly two entries with first arguments 1 and 2; the second
                // has empty strings and 0.0 for every other argument.
                list.add(PayResult(1, "支付完成", "", "", 0.0))
                list.add(PayResult(2, "", "", "", 0.0))
                return list
            }

            override fun onPostExecute(result: List<PayResult>?) {
                if (null != result) {
                    dataPayResult.value = result
                }
            }

        }.execute()
    }

    fun getProduct(isFetch: Boolean): LiveData<List<PayResult>> {
        if (isFetch) {
            fetchProduct()
        }
        return dataProduct
    }

    private fun fetchProduct() {
        object : AsyncTask<Unit, Void, List<PayResult>>() {
            override fun doInBackground(vararg params: Unit?): List<PayResult> {
                val list = ArrayList<PayResult>()
                // The range 1..10 is inclusive, giving ten identical entries, each with first
                // argument 3 and value 1490.0.
                for (i in 1..10) {
                    list.add(PayResult(3, "", "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg", "皮皮狗2018秋冬新款高领粗针加厚绞花宽 明星同款", 1490.0))
                }
                return list
            }

            override fun onPostExecute(result: List<PayResult>?) {
                // This is the same main-thread publish as in fetchPayResult, but it writes to
                // dataProduct.
                if (null != result) {
                    dataProduct.value = result
                }
            }

        }.execute()
    }
}
