/*
 * Holds one LiveData per order-confirmation data set and fills each one asynchronously. The
 * product list comes from a fixed in-memory list built on a background AsyncTask. The default
 * address, order page, created order and freight come from enqueued service calls. Every public
 * getter has the same shape: when isFetch is true it starts the matching private fetch, and it
 * always returns the same LiveData field, which callers observe to receive the value once the
 * fetch completes. Passing false only hands back the field with whatever value it last held, and
 * failed requests, null responses and null bodies leave the field unchanged.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.OrderConfirmProduct
import com.caldalix.eentertainment.data.net.AddressListModel
import com.caldalix.eentertainment.data.net.GenerateOrderPageResponse
import com.caldalix.eentertainment.data.net.GenerateOrderResponse
import com.caldalix.eentertainment.data.net.GetDefaultAddressResponse
import com.caldalix.eentertainment.data.net.GetFreightResponse
import com.caldalix.eentertainment.data.net.MyLoginService
import com.caldalix.eentertainment.data.net.MyOrderService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderConfirmActivityRepo {
    /**
     * Each field is created once per repo instance and shared by every call of its getter, so
     * repeated fetches overwrite one another and observers see the latest delivered value.
     */
    private val dataOrderConfirmProduct = MutableLiveData<List<OrderConfirmProduct>>()
    private val dataDefaultAddress = MutableLiveData<AddressListModel>()
    private val dataGenerateOrderPage = MutableLiveData<GenerateOrderPageResponse>()
    private val dataCreateOrder = MutableLiveData<GenerateOrderResponse>()
    private val dataFreight = MutableLiveData<GetFreightResponse>()

    /**
     * The fetch runs asynchronously, so the returned LiveData is usually still empty, or still
     * holds the previous list, when this returns.
     */
    fun getOrderConfirmProduct(isFetch: Boolean): LiveData<List<OrderConfirmProduct>> {
        if (isFetch) {
            fetchOrderConfirmProduct()
        }
        return dataOrderConfirmProduct
    }

    private fun fetchOrderConfirmProduct() {
        // doInBackground builds the list off the main thread, and onPostExecute runs on the main
        // thread, which setValue requires.
        object : AsyncTask<Unit, Void, List<OrderConfirmProduct>>() {
            override fun doInBackground(vararg params: Unit?): List<OrderConfirmProduct> {
                val result = ArrayList<OrderConfirmProduct>()
                // The range 1..3 is inclusive, so the list always holds three entries built from
                // the same constant arguments.
                for (i in 1..3) {
                    result.add(OrderConfirmProduct("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1545991172365&di=0e17b316ef23938b3fb20b3bedcb78a9&imgtype=0&src=http%3A%2F%2Fi2.w.yun.hjfile.cn%2Fdoc%2F201605%2F5d355e24-9d54-4631-8c38-c6a98791d77c_01.jpg", "皮皮狗2018秋冬新款高领粗针加厚绞花明星同款", 1, 1490.0))
                }
                return result
            }

            override fun onPostExecute(result: List<OrderConfirmProduct>?) {
                // doInBackground never returns null, so this check only satisfies the nullable
                // parameter type.
                if (null != result) {
                    dataOrderConfirmProduct.value = result
                }

            }
        }.execute()
    }

    fun getDefaultAddress(isFetch: Boolean, userId: Int): LiveData<AddressListModel> {
        if (isFetch) {
            fetchDefaultAddress(userId)
        }
        return dataDefaultAddress
    }

    private fun fetchDefaultAddress(userId: Int) {
        // If the service instance or the call is null, the fetch does nothing and the LiveData
        // keeps its old value.
        val loginService = MyLoginService.instance ?: return
        val call = loginService.getDefaultAddress(userId) ?: return
        call.enqueue(object : Callback<GetDefaultAddressResponse> {
            override fun onFailure(call: Call<GetDefaultAddressResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<GetDefaultAddressResponse>?, response: Response<GetDefaultAddressResponse>?) {
                if (null == response) return
                val responseData = response.body() ?: return
                // Unlike the order fetches below, this one publishes only the data payload, and
                // only when the response reports success; an unsuccessful reply leaves the
                // previous address in place.
                if (responseData.success) {
                    // setValue must run on the main thread, so this relies on the callback being
                    // delivered there.
                    dataDefaultAddress.value = responseData.data
                }
            }
        })
    }

    fun generateOrderPage(isFetch: Boolean, ids: String, version: Int, id: Int, source: Int, count: Int): LiveData<GenerateOrderPageResponse> {
        if (isFetch) {
            fetchGenerateOrderPage(ids, version, id, source, count)
        }
        return dataGenerateOrderPage
    }

    private fun fetchGenerateOrderPage(ids: String, version: Int, id: Int, source: Int, count: Int) {
        // Uses the same null-return guards as the address fetch, and passes the five arguments to
        // the service unchanged.
        val orderService = MyOrderService.getInstance() ?: return
        val call = orderService.generateOrderPage(ids, version, id, source, count) ?: return
        call.enqueue(object : Callback<GenerateOrderPageResponse> {
            override fun onFailure(call: Call<GenerateOrderPageResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<GenerateOrderPageResponse>?, response: Response<GenerateOrderPageResponse>?) {
                if (null == response) return
                val responseData = response.body() ?: return
                // The whole body is published without inspection, so any checking of its contents
                // falls to the observer.
                dataGenerateOrderPage.value = responseData
            }

        })
    }

    /**
     * Each call with isFetch true sends a new order-creation request; two quick calls send two
     * requests, and whichever reply arrives later overwrites the other in dataCreateOrder.
     */
    fun createOrder(isFetch: Boolean, ids: String, version: Int, id: Int, source: Int, count: Int, type: Int, userId: Int, addressId: Int): LiveData<GenerateOrderResponse> {
        if (isFetch) {
            fetchCreateOrder(ids, version, id, source, count, type, userId, addressId)
        }
        return dataCreateOrder
    }

    private fun fetchCreateOrder(ids: String, version: Int, id: Int, source: Int, count: Int, type: Int, userId: Int, addressId: Int) {
        val orderService = MyOrderService.getInstance() ?: return
        val call = orderService.generateOrder(ids, version, id, source, count, type, userId, addressId) ?: return
        call.enqueue(object : Callback<GenerateOrderResponse> {
            override fun onFailure(call: Call<GenerateOrderResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<GenerateOrderResponse>?, response: Response<GenerateOrderResponse>?) {
                if (null == response) return
                val responseData = response.body() ?: return
                dataCreateOrder.value = responseData
            }

        })
    }

    /**
     * Unlike the order-page and create-order calls, this takes no id argument but does take
     * addressId.
     */
    fun getFreight(isFetch: Boolean, ids: String, version: Int, source: Int, count: Int, addressId: Int): LiveData<GetFreightResponse> {
        if (isFetch) {
            fetchFreight(ids, version, source, count, addressId)
        }
        return dataFreight
    }

    private fun fetchFreight(ids: String, version: Int, source: Int, count: Int, addressId: Int) {
        val orderService = MyOrderService.getInstance() ?: return
        val call = orderService.getFreight(ids, version, source, count, addressId) ?: return
        call.enqueue(object : Callback<GetFreightResponse> {
            // The callback parameters are declared non-null here, so the response null check used
            // in the other callbacks is absent.
            override fun onFailure(call: Call<GetFreightResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<GetFreightResponse>, response: Response<GetFreightResponse>) {
                // A missing body ends the callback without publishing anything.
                val responseData = response.body() ?: return
                dataFreight.value = responseData
            }

        })
    }
}
