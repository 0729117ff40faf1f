/*
 * Supplies two LiveData streams for an order detail screen: a fixed three-item product list built
 * in an AsyncTask, and order details fetched from the order service. Each getter starts its fetch
 * only when isFetch is true and always returns its single backing field, which the fetch fills
 * later. Failures, a missing service or call, and null bodies leave that field unchanged.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.net.GetOrderDetilResponse
import com.caldalix.eentertainment.data.net.MyOrderService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderDetailActivityRepo {
    private val dataOrderProduct = MutableLiveData<List<OrderProduct>>()
    private val dataOrderDetil = MutableLiveData<GetOrderDetilResponse>()

    fun getOrderProduct(isFetch: Boolean): LiveData<List<OrderProduct>> {
        if (isFetch) {
            fetchOrderProduct()
        }
        return dataOrderProduct
    }

    private fun fetchOrderProduct() {
        object : AsyncTask<Unit, Void, List<OrderProduct>>() {
            override fun doInBackground(vararg params: Unit?): List<OrderProduct> {
                val result = ArrayList<OrderProduct>()
                // Adds three entries built from identical constant arguments, the last of which is
                // an empty string.
                for (i in 1..3) {
                    result.add(OrderProduct("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1546661207460&di=d15d1fa869fcc53b1864bf9aa2c279d4&imgtype=0&src=http%3A%2F%2Fimg004.hc360.cn%2Fhb%2FMTQ2MjE4OTA1MTIzNzE4MDU4ODg0NjA%3D.jpg", "皮皮狗2018秋冬新款高领粗针加厚绞花明星同款", 1, 1490.0, ""))
                }
                return result
            }

            override fun onPostExecute(result: List<OrderProduct>?) {
                // onPostExecute runs on the main thread, so setValue is allowed here.
                if (null != result) {
                    dataOrderProduct.value = result
                }

            }
        }.execute()
    }

    /**
     * orderId, type, source and userId go to the service unchanged; repeated calls share
     * dataOrderDetil, so the last reply to arrive wins.
     */
    fun getOrderDetil(isFetch: Boolean, orderId: Int, type: Int, source: Int, userId: Int): LiveData<GetOrderDetilResponse> {
        if (isFetch) {
            fetchOrderDetil(orderId, type, source, userId)
        }
        return dataOrderDetil
    }

    private fun fetchOrderDetil(orderId: Int, type: Int, source: Int, userId: Int) {
        val orderService = MyOrderService.getInstance() ?: return
        val call = orderService.getOrderDetil(orderId, type, source, userId) ?: return
        call.enqueue(object : Callback<GetOrderDetilResponse> {
            override fun onFailure(call: Call<GetOrderDetilResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<GetOrderDetilResponse>?, response: Response<GetOrderDetilResponse>?) {
                if (null == response) return
                val responseData = response.body() ?: return
                // The body is published as is, without any check of its contents.
                dataOrderDetil.value = responseData
            }
        })
    }
}
