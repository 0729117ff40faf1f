/*
 * Exposes concert detail data to the UI as four LiveData streams: a star list, the product detail,
 * the add-to-cart result and the ticket options. Each public getter can start a fetch and then
 * returns the same long-lived LiveData, so observers attach once and receive every later result.
 * With isFetch false, a getter only returns whatever was last published. Network calls go through
 * MyProductsService with Retrofit enqueue, and list conversion runs on an AsyncTask so mapping
 * stays off the main thread while values are set on it in onPostExecute. A failed call leaves the
 * previous value in place.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.ConcertTicket
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.net.AddToShoppingCartResponse
import com.caldalix.eentertainment.data.net.GetProductDetilResponse
import com.caldalix.eentertainment.data.net.GetProductItemModel
import com.caldalix.eentertainment.data.net.GetProductItemResponse
import com.caldalix.eentertainment.data.net.MyProductsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConcertDetailActivityRepo{

  private val dataStar = MutableLiveData<List<Star>>()

  private val dataConcertDetail = MutableLiveData<GetProductDetilResponse>()

  private val dataAddToCart = MutableLiveData<AddToShoppingCartResponse>()

  /**
   * Internal rather than private, so other code in the module can read or set the ticket list
   * directly, not only through getConcertTicket.
   */
  internal val dataConcertTicket = MutableLiveData<List<ConcertTicket>>()

  fun getStar(isFetch:Boolean): LiveData<List<Star>> {
    if(isFetch){
      fetchStar()
    }
    return dataStar
  }

  private fun fetchStar() {
    // Builds the star list locally with no network call: ten Star entries with ids 1 to 10, each
    // with the same fixed image URL and name, published on the main thread once built.
    object : AsyncTask<Unit, Void, List<Star>>(){
      override fun doInBackground(vararg p0: Unit?): List<Star> {
        val starList = ArrayList<Star>()
        for ( i in 1..10) {
          starList.add(Star(i , "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg" , false , "赵丽颖",false))
        }
        return starList
      }

      override fun onPostExecute(result: List<Star>?) {
        result?.apply {
          dataStar.value = result
        }
      }
    }.execute()
  }

  fun getConcertDetail(isFetch:Boolean , productId : Int , userId: Int, version:Int): LiveData<GetProductDetilResponse> {
    if(isFetch){
      fetchConcertDetail(productId,userId , version)
    }
    return dataConcertDetail
  }

  private fun fetchConcertDetail(productId:Int , userId: Int,version:Int) {
    // If the service instance is null no request is made and dataConcertDetail keeps its old
    // value.
    MyProductsService.instance?.getProductDetil(productId,userId , version)?.enqueue(object : Callback<GetProductDetilResponse> {
      override fun onFailure(call: Call<GetProductDetilResponse>?, t: Throwable?) {}

      override fun onResponse(call: Call<GetProductDetilResponse>?, response: Response<GetProductDetilResponse>?) {
        response?.body()?.apply {
          // Only a body whose success flag is true is published; an unsuccessful body or an HTTP
          // error leaves the previous detail in place.
          if (success){
            dataConcertDetail.value = this
          }
        }
      }

    })
  }

  fun addToCart(isFetch: Boolean,productId: Int , version:Int, count:Int,userId: Int,standard:String): LiveData<AddToShoppingCartResponse> {
    if(isFetch)
      fetchAddToCart(productId,version,count , userId,standard)
    return dataAddToCart
  }

  private fun fetchAddToCart(productId: Int,version:Int, count: Int,userId: Int,standard: String) {
    MyProductsService.instance?.addToShoppingCart(productId,version, count, userId,standard)?.enqueue(object : Callback<AddToShoppingCartResponse>{
      override fun onFailure(call: Call<AddToShoppingCartResponse>?, t: Throwable?) {}

      override fun onResponse(call: Call<AddToShoppingCartResponse>?, response: Response<AddToShoppingCartResponse>?) {
        // Unlike the detail fetch, any parsed body is published, including one that reports
        // failure, so observers must check the result themselves.
        response?.body()?.let {
          dataAddToCart.value = it
        }
      }

    })
  }


  fun getConcertTicket(isFetch: Boolean,productId: Int, version: Int): LiveData<List<ConcertTicket>> {
    if(isFetch)
      fetchConcertTicket(productId,version)
    return dataConcertTicket
  }

  private fun fetchConcertTicket(productId: Int,version: Int) {
    MyProductsService.instance?.getProductItem(productId,version)?.enqueue(object : Callback<GetProductItemResponse>{
      override fun onFailure(call: Call<GetProductItemResponse>?, t: Throwable?) {}

      override fun onResponse(call: Call<GetProductItemResponse>?, response: Response<GetProductItemResponse>?) {
        val productList = response?.body()
        // Comparing with true also covers a null body, in which case nothing is published.
        if(productList?.success == true){
          val dataList = productList.data
          dataList?.let {
            data ->
            object : AsyncTask<List<GetProductItemModel>, Void, List<ConcertTicket>>(){
              override fun doInBackground(vararg p0: List<GetProductItemModel>?): List<ConcertTicket> {
                val list = ArrayList<ConcertTicket>()
                // p0[0] is the model list passed to execute below.
                p0[0]?.let {
                  responseData ->
                  for (item in responseData){
                    if (item != null) {
                      // Null entries are skipped. A missing dictName becomes an empty string and
                      // availability is count > 0, so an item with count 0 maps to an unavailable
                      // ticket; the fourth argument always starts as false.
                      list.add(ConcertTicket(item.price , item.dictName ?: "",item.count > 0 , false,item.id))
                    }
                  }
                }
                return list
              }

              override fun onPostExecute(result: List<ConcertTicket>?) {
                result?.let{
                  dataConcertTicket.value = it
                }
              }

            }.execute(data)
          }
        }
      }
    })
  }

}
