/*
 * Loads the gift list from the server, converts each entry into a PickGift on a background thread
 * and publishes the converted list through one LiveData. Failures and unusable responses publish
 * the current list again, so observers are still called.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.PickGift
import com.caldalix.eentertainment.data.net.GetGiftListModel
import com.caldalix.eentertainment.data.net.GetGiftListResponse
import com.caldalix.eentertainment.data.net.MyMineService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PickGiftActivityRepo {
    private val dataGift = MutableLiveData<List<PickGift>>()

    /**
     * Returns the same holder on every call. With isFetch true it also starts a new request whose
     * result lands in that holder later.
     */
    fun getGift(isFetch: Boolean): LiveData<List<PickGift>> {
        if (isFetch)fetchGift()
        return dataGift
    }

    private fun fetchGift(){
        MyMineService.getInstance()?.getGiftList()?.enqueue(object : Callback<GetGiftListResponse>{
            override fun onFailure(call: Call<GetGiftListResponse>?, t: Throwable?) {
                // Publishes the last list again so that waiting observers hear of the failure.
                dataGift.value = dataGift.value
            }

            override fun onResponse(call: Call<GetGiftListResponse>?, response: Response<GetGiftListResponse>?) {
                if (response?.body()?.success != true || response?.body()?.data == null) dataGift.value = dataGift.value
                response?.body()?.let {
                    // An unsuccessful response, a missing body or null data publishes the previous
                    // list again, unchanged (above).
                    if (it.success){
                        // The conversion runs in an AsyncTask so the main thread stays free, and
                        // onPostExecute then publishes the result on the main thread.
                        it.data?.let {gifts->
                            object : AsyncTask<List<GetGiftListModel>,Void,List<PickGift>>(){
                                override fun doInBackground(vararg p0: List<GetGiftListModel>?): List<PickGift>? {
                                    val list = ArrayList<PickGift>()
                                    p0[0]?.let {
                                        for (gift in it){
                                            // Null entries are skipped, so the result can be
                                            // shorter than the server list.
                                            if (gift==null)continue
                                            // Missing image URLs and names become empty strings.
                                            // The price arrives as text and is parsed to a Double:
                                            // "12.5" gives 12.5, null gives 0.0, and an
                                            // unparseable value such as "abc" is logged and also
                                            // gives 0.0.
                                            list.add(PickGift(gift.allImgeUrl ?:"", gift.imgeUrl ?:"", gift.itemName ?:"", gift.price?.let {
                                                var p = 0.0
                                                try {
                                                    p = it.toDouble()
                                                }catch (e:NumberFormatException){
                                                    e.printStackTrace()
                                                }
                                                p
                                            } ?:0.0))
                                        }
                                    }
                                    // A null list argument yields an empty list, which is still
                                    // published.
                                    return list
                                }

                                override fun onPostExecute(result: List<PickGift>?) {
                                    result?.let {
                                        dataGift.value = it
                                    }
                                }
                            }.execute(gifts)
                        }

                    }
                }
            }
        })
    }
}
