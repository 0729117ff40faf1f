/*
 * Backs a product detail screen with four independent LiveData holders: the product's purchasable
 * types, the result of following a star, the result of unfollowing one, and the cart item count.
 * Each public method returns its holder and, when isFetch is true, enqueues a MyProductsService
 * call whose callback later sets the value. Product items are converted to NearbyProductType on an
 * AsyncTask so the mapping runs off the main thread, while the other responses are stored
 * directly. Follow and unfollow use separate holders, so observers of one never see the other's
 * result.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.NearbyProductType
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetProductItemModel
import com.caldalix.eentertainment.data.net.GetProductItemResponse
import com.caldalix.eentertainment.data.net.GetShopCartResponse
import com.caldalix.eentertainment.data.net.MyProductsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearbyProductDetailActivityRepo {
    /**
     * Internal visibility lets other code in the module read or set the type list directly.
     */
    internal val dataProductType = MutableLiveData<List<NearbyProductType>>()
    private val dataFollowStar = MutableLiveData<BaseResponse>()
    private val dataUnfollowStar = MutableLiveData<BaseResponse>()
    private val dataCartNum = MutableLiveData<Int>()

    fun getProductType(isFetch:Boolean,productId:Int,version:Int):LiveData<List<NearbyProductType>>{
        if (isFetch){
            fetchProductType(productId, version)
        }
        return dataProductType

    }

    private fun fetchProductType(productId:Int,version:Int) {
        MyProductsService.instance?.let {
            val call = it.getProductItem(productId, version)
            call?.let {
                using ->
                using.enqueue(object : Callback<GetProductItemResponse> {

                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetProductItemResponse>?, response: Response<GetProductItemResponse>?) {
                       response?.let {
                           // A missing response, a missing body or success false leaves
                           // dataProductType untouched.
                           val body = it.body() ?: return
                           if (!body.success) return
                           // A null data field skips the AsyncTask entirely, so no empty list is
                           // published in that case.
                           body.data?.let { data->
                               object :AsyncTask<List<GetProductItemModel>,Int,List<NearbyProductType>>(){
                                   override fun doInBackground(vararg params: List<GetProductItemModel>?): List<NearbyProductType> {
                                        val types = ArrayList<NearbyProductType>()
                                        params[0]?.let { list->
                                            for (item in list){
                                                // Null items are dropped, so three server items with
                                                // one null among them yield two types.
                                                if (item == null) continue
                                                // A missing dictName falls back to an empty string,
                                                // while id, price and count are copied unchanged.
                                                val type = NearbyProductType(
                                                        item.id,
                                                        item.dictName ?: "",
                                                        item.price,
                                                        item.count
                                                )
                                                types.add(type)
                                            }
                                        }
                                       return types
                                   }

                                   override fun onPostExecute(result: List<NearbyProductType>?) {
                                       if (result == null) return
                                       // Replaces the previous list on the main thread, where
                                       // LiveData.value may be set.
                                       dataProductType.value = result
                                   }
                               }.execute(data)
                           }
                       }
                    }

                    // Network failures are ignored, so the holder keeps whatever value it had
                    // before.
                    override fun onFailure(call: Call<GetProductItemResponse>?, t: Throwable?) {

                    }
                })
            }
        }
    }

    /**
     * Each call with isFetch true sends another follow request, and repeated calls post their
     * results to the same holder as the responses arrive.
     */
    fun followStar(isFetch: Boolean, starId: Int, userId: Int):LiveData<BaseResponse>{
        if (isFetch){
            fetchFollowStar(starId, userId)
        }
        return dataFollowStar
    }

    private fun fetchFollowStar(starId: Int, userId: Int) {
        MyProductsService.instance?.let {
            val call = it.addFollowStar(starId, userId)
            call?.let {
                using->
                using.enqueue(object :Callback<BaseResponse>{
                    override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                        response?.let {
                            // Any parsed body is published as is, with no success check, so
                            // observers must inspect it themselves; a missing body leaves the
                            // previous value.
                            val body = it.body() ?: return
                            dataFollowStar.value =body
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

                    }
                })
            }
        }
    }

    fun unfollowStar(isFetch: Boolean,starId:Int,userId: Int):LiveData<BaseResponse>{
        if (isFetch){
            fetchUnfollowStar(starId, userId)
        }
        return dataUnfollowStar
    }

    private fun fetchUnfollowStar(starId: Int, userId: Int) {
        MyProductsService.instance?.let {
            val call = it.delFollowStar(starId, userId)
            call?.let {
                using->
                using.enqueue(object :Callback<BaseResponse>{
                    override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                        response?.let {
                            // Handled the same way as following: the body is published unchecked,
                            // and a missing body keeps the last value.
                            val body = it.body() ?: return
                            dataUnfollowStar.value =body
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

                    }
                })
            }
        }
    }

    /**
     * Calling with isFetch false just returns the holder, letting a screen re-observe the last
     * count without a new request.
     */
    fun getCartNum(isFetch: Boolean, userId: Int):LiveData<Int>{
        if (isFetch){
            fetchCartNum(userId)
        }
        return dataCartNum
    }

    private fun fetchCartNum(userId: Int) {
        MyProductsService.instance?.let {
            val call = it.getShopCart(userId)
            call?.let {
                using->
                using.enqueue(object :Callback<GetShopCartResponse>{
                    override fun onResponse(call: Call<GetShopCartResponse>, response: Response<GetShopCartResponse>) {
                        val body = response.body() ?: return
                        // Only a body with success true updates the count, so a failed lookup
                        // keeps the last count observers saw.
                        if (!body.success) return
                        dataCartNum.value = body.shopCardCount
                    }

                    override fun onFailure(call: Call<GetShopCartResponse>, t: Throwable) {

                    }
                })
            }
        }
    }

}
