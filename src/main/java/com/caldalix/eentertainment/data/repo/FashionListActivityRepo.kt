/*
 * Loads three parts of a fashion list screen from remote services and exposes each through its own
 * LiveData: ad banners, image entries and special topics. Each getter can start an asynchronous
 * Retrofit request and always returns the same LiveData instance. A successful body is turned into
 * Fashion rows on an AsyncTask worker thread, and the result is set on the main thread in
 * onPostExecute. Nothing is set when the service instance is null, the body is absent or
 * unsuccessful, or the call fails.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Fashion
import com.caldalix.eentertainment.data.FashionBanner
import com.caldalix.eentertainment.data.FashionSpecialTopic
import com.caldalix.eentertainment.data.LaunchAdBanner
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.MyAdZoneService
import com.caldalix.eentertainment.data.net.MyNewsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FashionListActivityRepo {

    /**
     * Created once per repo, so every getBanners caller observes the same stream and each
     * completed fetch replaces the previous value.
     */
    private val dataBanners = MutableLiveData<Fashion>()

    /**
     * With isFetch false no request is made, and observers see only what an earlier fetch
     * delivered, so some call must pass true before any value appears.
     */
    fun getBanners(isFetch: Boolean, userId: Int) : LiveData<Fashion> {
        if (isFetch) {
            fetchBanners(userId)
        }
        return dataBanners
    }

    private fun fetchBanners(userId: Int) {
        // Retrofit runs enqueue callbacks on the Android main thread; if getInstance returns null
        // the null-aware calls skip the request entirely.
        MyAdZoneService.getInstance()?.getAdsForApp(userId, 8, 1, 10)?.enqueue(object : Callback<GetAdsForAppResponse> {
            @SuppressLint("StaticFieldLeak")
            override fun onResponse(call: Call<GetAdsForAppResponse>, response: Response<GetAdsForAppResponse>) {
                val body = response.body()
                if (body !=null && body.success) {
                    val data = body.data
                    if (data != null) {
                        // execute(data) passes the whole list as the single vararg element, which
                        // doInBackground reads back as p0[0].
                        object : AsyncTask<List<GetAdsForAppModel>, Void, Fashion>() {
                            override fun doInBackground(vararg p0: List<GetAdsForAppModel>?): Fashion {
                                val list = ArrayList<FashionBanner>()
                                p0[0]?.forEach {
                                    // Null entries in the response list are skipped and produce no
                                    // banner.
                                    it?.also {
                                        // Only linkContentType 1 maps to PRODUCT, and any other
                                        // value, including 0, becomes ARTICLE; linkProductType 1,
                                        // 2 and 3 pick NEARBY_PRODUCT, CONCERT and FANS_AID, while
                                        // any other value, e.g. 0 or 4, falls through to
                                        // MUSIC_MEETING.
                                        list.add(FashionBanner(
                                                it.adid,
                                                it.imgUrl ?: "",
                                                if (it.linkContentType == 1) LaunchAdBanner.Companion.AdType.PRODUCT else LaunchAdBanner.Companion.AdType.ARTICLE,
                                                when (it.linkProductType) {
                                                    1 -> LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT
                                                    2 -> LaunchAdBanner.Companion.AdProductType.CONCERT
                                                    3 -> LaunchAdBanner.Companion.AdProductType.FANS_AID
                                                    else -> LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING
                                                },
                                                it.linkContentId,
                                                it.linkProductVersion
                                        ))
                                    }
                                }
                                // All banners go into one Fashion row whose first argument is 1
                                // and whose other fields are empty or zero, so an empty response
                                // still yields a row with an empty banner list.
                                return Fashion(1, list, "", emptyList(), 0)
                            }

                            override fun onPostExecute(result: Fashion?) {
                                // onPostExecute runs on the main thread, which is why the direct
                                // value setter can be used instead of postValue.
                                result?.run { dataBanners.value = this }
                            }
                        }.execute(data)
                    }
                }
            }

            // A transport failure leaves the stream unchanged, so observers keep the last
            // delivered value.
            override fun onFailure(call: Call<GetAdsForAppResponse>, t: Throwable) {
            }
        })
    }

    private val dataImages = MutableLiveData<List<Fashion>>()

    fun getImages(isFetch: Boolean, userId: Int) : LiveData<List<Fashion>> {
        if (isFetch) {
            fetchImages(userId)
        }
        return dataImages
    }

    private fun fetchImages(userId: Int) {
        MyNewsService.getInstance()?.getCommoncontentList(14, 1, 10, userId)?.enqueue(object : Callback<GetCommoncontentListResponse> {
            @SuppressLint("StaticFieldLeak")
            override fun onResponse(call: Call<GetCommoncontentListResponse>, response: Response<GetCommoncontentListResponse>) {
                val body = response.body()
                if (body != null && body.success) {
                    body.data?.also { data ->
                        object : AsyncTask<List<GetCommoncontentListModel>, Void, List<Fashion>>() {
                            override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<Fashion> {
                                val list = ArrayList<Fashion>()
                                p0[0]?.forEach {
                                    it?.also {
                                        // Each item becomes a row tagged 2 that carries only its
                                        // hp string, or an empty string when hp is null, and its
                                        // contentId.
                                        list.add(Fashion(2, emptyList(), it.hp ?: "", emptyList(), it.contentId))
                                    }
                                }
                                return list
                            }

                            override fun onPostExecute(result: List<Fashion>?) {
                                result?.run {
                                    dataImages.value = this
                                }
                            }
                        }.execute(data)
                    }
                }
            }

            override fun onFailure(call: Call<GetCommoncontentListResponse>, t: Throwable) {
            }
        })
    }

    private val dataSpecialTopic = MutableLiveData<List<Fashion>>()

    fun getSpecialTopic(isFetch: Boolean, userId: Int) : LiveData<List<Fashion>> {
        if (isFetch) {
            fetchSpecialTopic(userId)
        }
        return dataSpecialTopic
    }

    private fun fetchSpecialTopic(userId: Int) {
        // Same content endpoint as fetchImages, but the first and third arguments are 15 and 30
        // instead of 14 and 10.
        MyNewsService.getInstance()?.getCommoncontentList(15, 1, 30, userId)?.enqueue(object : Callback<GetCommoncontentListResponse> {
            @SuppressLint("StaticFieldLeak")
            override fun onResponse(call: Call<GetCommoncontentListResponse>, response: Response<GetCommoncontentListResponse>) {
                val body = response.body()
                if (body != null && body.success) {
                    body.data?.also { data ->
                        object : AsyncTask<List<GetCommoncontentListModel>, Void, List<Fashion>>() {
                            override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<Fashion> {
                                val list = ArrayList<FashionSpecialTopic>()
                                p0[0]?.forEach {
                                    it?.also {
                                        // Takes the first non-null image among vp, hp and picUrl,
                                        // or an empty string; e.g. vp null and hp "a.jpg" gives
                                        // "a.jpg" even when picUrl is set. A null title becomes
                                        // empty.
                                        list.add(FashionSpecialTopic(it.contentId, it.vp ?: it.hp ?: it.picUrl ?: "", it.title ?: ""))
                                    }
                                }
                                // Always returns exactly two rows, a content-free row tagged 3 and
                                // then a row tagged 4 that holds every topic, so the list has two
                                // entries even when no topics came back.
                                return listOf(
                                        Fashion(3, emptyList(), "", emptyList(), 0),
                                        Fashion(4, emptyList(), "", list, 0)
                                )
                            }

                            override fun onPostExecute(result: List<Fashion>?) {
                                result?.run {
                                    // Replaces the whole two-row list without merging it with
                                    // earlier results.
                                    dataSpecialTopic.value = this
                                }
                            }
                        }.execute(data)
                    }
                }
            }

            override fun onFailure(call: Call<GetCommoncontentListResponse>, t: Throwable) {
            }
        })
    }
}
