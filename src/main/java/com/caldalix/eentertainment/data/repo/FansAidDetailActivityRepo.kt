/*
 * Loads two lists for an aid detail screen over Retrofit, the fans who took part in a star's aid
 * and the gift items of a product, and converts each response into display models. Each fetch runs
 * in two stages. The network callback checks for a non-null response, body, success flag and data
 * list. It then hands the data to an AsyncTask that maps it off the main thread and sets the
 * result on the matching LiveData in onPostExecute. The LiveData fields are internal rather than
 * private, so other code in the same module can also read or set them.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Fan
import com.caldalix.eentertainment.data.FanGift
import com.caldalix.eentertainment.data.net.GetProductItemModel
import com.caldalix.eentertainment.data.net.GetProductItemResponse
import com.caldalix.eentertainment.data.net.GetStarAidModel
import com.caldalix.eentertainment.data.net.GetStarAidResponse
import com.caldalix.eentertainment.data.net.MyProductsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FansAidDetailActivityRepo {
    //data
     internal val dataFan = MutableLiveData<List<Fan>>()
     internal val dataFanGift = MutableLiveData<List<FanGift>>()

    //Fan
    fun getFan(isFetch : Boolean, starId : Int, page : Int, pageSize : Int) : LiveData<List<Fan>>{
        if (isFetch){
            fetchFan(starId,page,pageSize)
        }
        return dataFan
    }


    /**
     * Any failure, null body, false success flag or null data stops the chain and leaves dataFan
     * untouched.
     */
    private fun fetchFan(starId : Int, page : Int, pageSize : Int){
        val myProductsService = MyProductsService.instance

        myProductsService?.getStarAid(starId = starId,page = page, pageSize = pageSize)?.enqueue(object : Callback<GetStarAidResponse>{
            override fun onFailure(call: Call<GetStarAidResponse>?, t: Throwable?) {
            }

            // The suppressed lint check covers the anonymous AsyncTask created inside this
            // callback.
            @SuppressLint("StaticFieldLeak")
            override fun onResponse(
                call: Call<GetStarAidResponse>?,
                response: Response<GetStarAidResponse>?
            ) {

                if (response != null){
                    response.body()?.let {
                        if (it.success){
                            it.data?.let {
                                object : AsyncTask<List<GetStarAidModel?>?,Unit,List<Fan>>(){
                                    override fun doInBackground(vararg params: List<GetStarAidModel?>?): List<Fan> {
                                        val list = ArrayList<Fan>()
                                        // Null entries are dropped, and a null user url becomes an
                                        // empty string, so a list of three models with one null
                                        // gives two fans.
                                        params[0]?.forEach {
                                            if (it != null) {
                                                list.add(Fan(id = it.userId,img = it.userUrl ?: ""))
                                            }
                                        }
                                        return list
                                    }

                                    override fun onPostExecute(result: List<Fan>?) {
                                        result?.let {
                                            dataFan.value = result
                                        }
                                    }
                                }.execute(it)
                            }
                        }
                    }
                }
            }

        })
    }

    //fanGift
    fun getFanGift(isFetch : Boolean, productId : Int, version : Int) : LiveData<List<FanGift>>{
        // With isFetch false, observers keep whatever list was last set; a new fetch shows up only
        // after both the network call and the mapping task have finished.
        if (isFetch){
            fetchFanGift(productId, version)
        }
        return dataFanGift
    }
    private fun fetchFanGift(productId: Int,version : Int) {
        val myProductsService = MyProductsService.instance

        myProductsService?.getProductItem(productId, version)?.enqueue(object : Callback<GetProductItemResponse>{
            override fun onFailure(call: Call<GetProductItemResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<GetProductItemResponse>?,
                response: Response<GetProductItemResponse>?
            ) {
                // This is the same gate as in fetchFan: the response, body, success flag and data
                // must all be present before any gift is built.
                if (response != null){
                    response.body()?.let {
                        if (it.success){
                            it.data?.let {
                                object : AsyncTask<List<GetProductItemModel?>?, Unit, List<FanGift>>(){
                                    override fun doInBackground(vararg params: List<GetProductItemModel?>?): List<FanGift> {
                                        val list = ArrayList<FanGift>()
                                        params[0]?.forEach {
                                            if (it != null) {
                                                // Price and id are copied as they are, and a null
                                                // dictName becomes an empty title.
                                                list.add(FanGift(price = it.price,img = it.imgeUrl.toString() + "",title = it.dictName ?: "",id = it.id))
                                            }
                                        }
                                        return list
                                    }

                                    /**
                                     * onPostExecute runs on the main thread, so the list is
                                     * assigned with value instead of being posted.
                                     */
                                    override fun onPostExecute(result: List<FanGift>?) {
                                        result?.let {
                                            dataFanGift.value = it
                                        }
                                    }
                                }.execute(it)
                            }
                        }
                    }
                }
            }

        })
    }
}
