/*
 * Loads a user's shopping cart grouped by shop, deletes cart items, checks items for expiry and
 * refreshes the cart through MyProductsService. Each result is published on its own
 * MutableLiveData field. Every public method takes an isFetch flag: true enqueues a Retrofit
 * request first, and false only returns the existing LiveData so an observer can reattach without
 * a new request. Retrofit delivers callbacks on the Android main thread, so most results are set
 * with .value directly. The cart response is instead mapped to CartShop and CartProduct lists on
 * an AsyncTask and published from onPostExecute.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask
import com.caldalix.eentertainment.data.CartProduct
import com.caldalix.eentertainment.data.CartShop
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetCartItemModel
import com.caldalix.eentertainment.data.net.GetCartItemResponse
import com.caldalix.eentertainment.data.net.MyProductsService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CartActivityRepo {

    /**
     * Each LiveData is created once per repository instance and every getter call returns that
     * same object, so observers from an earlier call also receive the results of later fetches.
     */
    private val dataCartProduct: MutableLiveData<List<CartProduct>> = MutableLiveData()
    private val dataCartShop: MutableLiveData<List<CartShop>> = MutableLiveData()
    private val dataDelete: MutableLiveData<BaseResponse> = MutableLiveData()
    private val dataCheckIsExpired: MutableLiveData<BaseResponse> = MutableLiveData()
    private val dataRefresh: MutableLiveData<BaseResponse> = MutableLiveData()

    fun getCartProduct(isFetch: Boolean, userId: Int): LiveData<List<CartProduct>> {
        if (isFetch) fetchCartProduct(userId)
        return dataCartProduct
    }

    /**
     * When isFetch is false no request is sent, and the caller gets whatever list the last
     * completed fetch published, or no value if none has finished yet.
     */
    fun getCartShop(isFetch: Boolean, userId: Int): LiveData<List<CartShop>> {
        if (isFetch) fetchCartShop(userId)
        return dataCartShop
    }

    private fun fetchCartProduct(userId: Int) {
    }

    private fun fetchCartShop(userId: Int) {
        // If instance is null, no request is sent and the LiveData keeps its old value.
        val myProductsService = MyProductsService.instance
        // The call is enqueued rather than executed, so this method returns at once and the
        // callback below runs later.
        val call = myProductsService?.getCartItem(userId)
        call?.enqueue(object : Callback<GetCartItemResponse> {
            override fun onFailure(call: Call<GetCartItemResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetCartItemResponse>?, resp: Response<GetCartItemResponse>?) {
                // Retrofit gives a null body for an error status, and that ends the callback
                // without touching dataCartShop.
                val response = resp?.body() ?: return
                // A body whose success flag is false is dropped too, so observers keep the
                // previous cart.
                if (!response.success) return
                val data = response.data
                if (data != null) {
                    // The anonymous AsyncTask holds a reference to this repository, which this
                    // lint suppression allows; doInBackground runs the mapping on a worker thread.
                    @SuppressLint("StaticFieldLeak")
                    val asyncTask = object : AsyncTask<List<GetCartItemModel>, Void, List<CartShop>>() {
                        override fun doInBackground(vararg params: List<GetCartItemModel>?): List<CartShop> {
                            val cartShops = ArrayList<CartShop>()
                            // execute(data) passes a single argument, so params[0] is the whole
                            // list of shop models from the response.
                            val dataList = params[0]
                            dataList?.forEach {
                                // Null shops and null products are skipped, so the output can be
                                // shorter than the input; a shop whose product list is null still
                                // appears, with an empty product list.
                                if (it != null) {
                                    val cartProducts = ArrayList<CartProduct>()
                                    it.product?.forEach {
                                        if (it != null) {
                                            val picUrl = "${it.picUrl}"
                                            val name = it.name ?: ""
                                            val count = it.count
                                            val price = it.price
                                            val goodsId = it.id
                                            val standardText = it.standard ?: ""
                                            cartProducts.add(CartProduct(picUrl, name, count, price, "", goodsId, standardText))
                                        }
                                    }
                                    // A missing shop object still yields a CartShop with an empty
                                    // url and name, and it keeps its products.
                                    val userUrl = it.shop?.userUrl ?: ""
                                    val shopName = it.shop?.shopName ?: ""
                                    cartShops.add(CartShop(userUrl, shopName, cartProducts))
                                }
                            }
                            return cartShops
                        }

                        override fun onPostExecute(result: List<CartShop>?) {
                            if (result != null) {
                                // onPostExecute runs on the main thread, which is why the value
                                // can be set directly here.
                                dataCartShop.value = result
                            }
                        }
                    }
                    asyncTask.execute(data)
                }
            }
        })
    }

    fun delete(isFetch: Boolean, ids: String): LiveData<BaseResponse> {
        if (isFetch) fetchDelete(ids)
        return dataDelete
    }

    private fun fetchDelete(ids: String) {
        val myProductsService = MyProductsService.instance
        val call = myProductsService?.delCartItem(ids)
        call?.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<BaseResponse>?, resp: Response<BaseResponse>?) {
                val response = resp?.body() ?: return
                // Unlike the cart fetch, any non-null body is published without checking its
                // success flag, so observers must inspect the response themselves.
                dataDelete.value = response
            }
        })
    }

    fun checkIsExpired(isFetch: Boolean, ids: String): LiveData<BaseResponse> {
        if (isFetch) fetchCheckIsExpired(ids)
        return dataCheckIsExpired
    }

    private fun fetchCheckIsExpired(ids: String) {
        val myProductsService = MyProductsService.instance
        val call = myProductsService?.checkIsExpired(ids)
        call?.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<BaseResponse>?, resp: Response<BaseResponse>?) {
                val response = resp?.body() ?: return
                // As with delete, the body is published whatever its outcome, replacing the
                // previous check result.
                dataCheckIsExpired.value = response
            }
        })
    }

    fun refresh(isFetch: Boolean, userId: Int): LiveData<BaseResponse> {
        if (isFetch) fetchRefresh(userId)
        return dataRefresh
    }

    private fun fetchRefresh(userId: Int) {
        val myProductsService = MyProductsService.instance
        val call = myProductsService?.refreshShopCart(userId)
        call?.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<BaseResponse>?, resp: Response<BaseResponse>?) {
                val response = resp?.body() ?: return
                // Each refresh response, successful or not, overwrites dataRefresh. A null body
                // leaves the old value in place.
                dataRefresh.value = response
            }
        })
    }
}
