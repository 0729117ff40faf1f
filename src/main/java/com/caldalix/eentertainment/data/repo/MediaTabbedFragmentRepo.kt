/*
 * Offers two LiveData streams. One is a fixed list of three banners set synchronously; the other
 * is a news response loaded over the network through MyNewsService with Retrofit. Each getter
 * returns the same MutableLiveData on every call and starts a fetch only when isFetch is true.
 * Banners are assigned directly, so they must be requested on the main thread. News arrives later
 * through enqueue's callback and replaces the previous value.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.MediaBanner
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.MyNewsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MediaTabbedFragmentRepo {

    private val dataMediaBanner = MutableLiveData<List<MediaBanner>>()

    fun getMediaBanner(isFetch: Boolean): LiveData<List<MediaBanner>> {
        if (isFetch) {
            fetchMediaBanner()
        }
        return dataMediaBanner
    }

    private val dataNews = MutableLiveData<GetCommoncontentListResponse>()

    /**
     * The four numbers are passed unchanged to getCommoncontentList; because every request shares
     * dataNews, responses for different sections or pages overwrite each other and the last to
     * arrive wins.
     */
    fun getNews(isFetch: Boolean, sectionName: Int, page: Int, pageSize: Int, userId: Int): LiveData<GetCommoncontentListResponse> {
        if (isFetch) {
            fetchNews(sectionName, page, pageSize, userId)
        }
        return dataNews
    }

    private fun fetchMediaBanner() {
        // Set synchronously, so observers see the list as soon as getMediaBanner(true) returns.
        dataMediaBanner.value = listOf(
                MediaBanner(1, "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg"),
                MediaBanner(2, "http://img2.imgtn.bdimg.com/it/u=4008106637,1793376193&fm=26&gp=0.jpg"),
                MediaBanner(3, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=1540303114,186183717&fm=26&gp=0.jpg")
        )
    }

    private fun fetchNews(sectionName: Int, page: Int, pageSize: Int, userId: Int) {
        val newsService = MyNewsService.getInstance()
        // If getInstance or the call yields null, the safe calls skip the request and dataNews
        // keeps its old value. Retrofit delivers callbacks on Android's main thread, so setting
        // value inside them is allowed.
        newsService?.getCommoncontentList(sectionName, page, pageSize, userId)?.enqueue(object : Callback<GetCommoncontentListResponse> {
            // On failure dataNews is cleared, so no earlier section's data stays shown.
            override fun onFailure(call: Call<GetCommoncontentListResponse>?, t: Throwable?) {
                dataNews.value = null
            }

            override fun onResponse(call: Call<GetCommoncontentListResponse>?, response: Response<GetCommoncontentListResponse>?) {
                // A response without a body, such as an unsuccessful status, leaves dataNews
                // unchanged instead of clearing it as onFailure does.
                response?.body()?.let { getCommoncontentListResponse ->
                    dataNews.value = getCommoncontentListResponse
                }
            }
        })
    }

}
