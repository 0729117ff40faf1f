/*
 * Loads pages of the user's products and deletes products through MyMineService, exposing each
 * result as separate LiveData. The list request matches ManageAidListActivityRepo except that it
 * passes 1 instead of 3 as the first argument to getMyProductsList. Both public methods return a
 * shared MutableLiveData on every call and enqueue a request only when isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetMyProductsListResponse
import com.caldalix.eentertainment.data.net.MyMineService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageProductActivityRepo {

    /**
     * Each response with a body replaces the previous page, so callers that page through results
     * must collect the items themselves.
     */
    private val dataManageProduct = MutableLiveData<GetMyProductsListResponse>()

    fun getManageProduct(isFetch: Boolean, userId: Int, page: Int, pageSize: Int): LiveData<GetMyProductsListResponse> {
        if (isFetch) {
            fetchManageProduct(userId, page, pageSize)
        }
        return dataManageProduct
    }

    private fun fetchManageProduct(userId: Int, page: Int, pageSize: Int) {
        MyMineService.getInstance()?.getMyProductsList(1, userId, page, pageSize)
                ?.enqueue(object : Callback<GetMyProductsListResponse> {
                    override fun onFailure(call: Call<GetMyProductsListResponse>?, t: Throwable?) {

                    }

                    override fun onResponse(call: Call<GetMyProductsListResponse>?, response: Response<GetMyProductsListResponse>?) {
                        response?.body()?.let { dataResponse ->
                            dataManageProduct.value = dataResponse
                        }
                    }

                })
    }

    private val dataDelete = MutableLiveData<BaseResponse>()

    /**
     * ids is passed to delProducts as one String, with no splitting or checking here.
     */
    fun delete(isFetch: Boolean, userId: Int, ids: String): LiveData<BaseResponse> {
        if (isFetch) {
            fetchDelete(userId, ids)
        }
        return dataDelete
    }

    private fun fetchDelete(userId: Int, ids: String) {
        MyMineService.getInstance()?.delProducts(userId, ids)
                ?.enqueue(object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
                        // Observers of delete must therefore accept a null value as well as a
                        // BaseResponse.
                        dataDelete.value = null
                    }

                    override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                        // A null body leaves dataDelete unchanged. A failure publishes null,
                        // which stops the caller's loader.
                        response?.body()?.let { dataResponse ->
                            dataDelete.value = dataResponse
                        }
                    }

                })
    }

}
