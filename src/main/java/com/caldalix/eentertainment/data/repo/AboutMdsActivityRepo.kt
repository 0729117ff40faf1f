/*
 * Loads a single text value from the shared content list endpoint and exposes it through one
 * lazily created LiveData. getUrl starts a request only when isFetch is true and always returns
 * the same LiveData. When a reply arrives, its first item's content is published.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.MyNewsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutMdsActivityRepo {
    /**
     * Created once per repo instance, so every getUrl call returns the same observable, and it
     * keeps its last value between calls.
     */
    private val dataUrl by lazy { MutableLiveData<String>() }

    /**
     * With isFetch false, no request is made and observers see only the value already held, which
     * is nothing until a fetch succeeds.
     */
    fun getUrl(isFetch: Boolean, userId: Int): LiveData<String> {
        if (isFetch)
            fetchUrl(userId)
        return dataUrl
    }

    private fun fetchUrl(userId: Int) {
        // If getInstance() yields null, the safe calls skip the request and the LiveData never
        // changes.
        MyNewsService.getInstance()?.getCommoncontentList(7, 1, 1, userId)?.enqueue(object : Callback<GetCommoncontentListResponse> {
            override fun onResponse(call: Call<GetCommoncontentListResponse>?, response: Response<GetCommoncontentListResponse>?) {
                response?.body()?.let { getCommoncontentListResponse ->
                    if (getCommoncontentListResponse.success) {
                        // An empty data list, or an unsuccessful reply, leaves the previous value
                        // in place rather than clearing it.
                        getCommoncontentListResponse.data?.takeIf {
                            it.isNotEmpty()
                        }?.let {
                            it[0]?.let { getCommoncontentListModel ->
                                dataUrl.value = getCommoncontentListModel.content
                            }
                        }
                    }
                }
            }

            // A network failure publishes nothing, so observers cannot tell a failed load from one
            // still in progress.
            override fun onFailure(call: Call<GetCommoncontentListResponse>?, t: Throwable?) {
            }
        })
    }
}
