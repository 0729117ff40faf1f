/*
 * Supplies the data for an entertainment feed as LiveData streams, one per section: a locally
 * built list of section rows, latest activities, videos, ads, followed stars, top stars, a
 * headline and an in-between ad. Each public getter returns its stream at once. When called with
 * isFetch true, it first starts a fetch that sets the stream's value later, on the main thread.
 * Network sections go through a Retrofit enqueue and then an AsyncTask that maps the response
 * models into Entertainment, EAd or Star lists, while the headline and the ad take the first
 * response element directly. Failed or unsuccessful calls set nothing, so observers keep the last
 * value, and if fetches overlap, whichever finishes last wins.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask
import com.caldalix.eentertainment.data.EAd
import com.caldalix.eentertainment.data.Entertainment
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.net.AdZoneService
import com.caldalix.eentertainment.data.net.FanService
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.GetFollowStarsModel
import com.caldalix.eentertainment.data.net.GetFollowStarsResponse
import com.caldalix.eentertainment.data.net.GetStarTopNumModel
import com.caldalix.eentertainment.data.net.GetStarTopNumResponse
import com.caldalix.eentertainment.data.net.GetTopLineModel
import com.caldalix.eentertainment.data.net.GetTopLineResponse
import com.caldalix.eentertainment.data.net.MyAdZoneService
import com.caldalix.eentertainment.data.net.MyFanService
import com.caldalix.eentertainment.data.net.MyNewsService
import com.caldalix.eentertainment.data.net.NewsService
import com.caldalix.eentertainment.util.toDuration
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps its LiveData in instance fields, so each repo instance has its own state, and observers of
 * one instance see nothing that is set through another.
 */
class EFragmentRepo {

    /**
     * Exposed only as read-only LiveData through getEntertainment, so fetchEntertainment is its
     * only writer.
     */
    private val dataEntertainment = MutableLiveData<List<Entertainment>>()
    /**
     * This field and the next four are public and mutable, unlike dataEntertainment, so code
     * outside this class can also set them; inside this class, each is written only by its
     * matching fetch method.
     */
    val dataNewActivities = MutableLiveData<List<Entertainment>>()
    val dataVideo = MutableLiveData<List<Entertainment>>()
    val dataEAd = MutableLiveData<List<EAd>>()
    val dataStarOnly = MutableLiveData<List<Star>>()
    val dataTopStar = MutableLiveData<List<Star>>()
    /**
     * Holds a single model rather than a list, because fetchHeadline keeps only the first element
     * of the response.
     */
    private val dataHeadline = MutableLiveData<GetTopLineModel>()
    /**
     * Follows the same single-element rule as dataHeadline and is filled by fetchAdBetween.
     */
    private val dataAdBetween = MutableLiveData<GetAdsForAppModel>()

    /**
     * Returns the same LiveData whether or not a fetch starts, so a caller can observe it and pass
     * isFetch false on later calls to keep the current value without rebuilding it.
     */
    fun getEntertainment(isFetch: Boolean, isShowStars: Boolean): LiveData<List<Entertainment>>{
        if (isFetch){
            fetchEntertainment(isShowStars)
        }
        return dataEntertainment
    }

    /**
     * Builds the section list off the main thread without any network call, and only isShowStars
     * changes the result: with it true the list has 8 rows, and with it false it has 7, because
     * only the leading star row is dropped.
     */
    private fun fetchEntertainment(isShowStars: Boolean) {
        object : AsyncTask<Unit, Unit, List<Entertainment>>() {
            override fun doInBackground(vararg p0: Unit?): List<Entertainment> {
                val list = mutableListOf<Entertainment>()
                // When this is true, a kind 2 row holding one Star with id 0 and empty strings
                // goes first, ahead of the fixed rows.
                if (isShowStars) {
                    list.add(Entertainment(2, "", "", listOf(Star(0, "", false, "", false)), emptyList(), emptyList(),
                            "", "", "",
                            "", "", 0, 0, true, "", 0, 0))
                }
                // The rows from here on are always added, in this fixed order.
                list.add(Entertainment(3, "", "", emptyList(), emptyList(), emptyList(),
                        "", "", "",
                        "", "", 0, 0, true, "", 0, 0))

                list.add(Entertainment(8, "", "", emptyList(), emptyList(),
                        emptyList(), "", "", "", "",
                        "", 0, 0, true, "", 0, 0))
                // Kind 1 rows carry a title string in the second argument, and a later kind 1 row
                // also fills the third string.
                list.add(Entertainment(1, "新媒体资讯", "", emptyList(), emptyList(), emptyList(),
                        "", "", "", "", "", 0, 0, true, "", 0, 0))

                // This kind 4 row carries, in its sixth argument, three EAd entries with ids 1 to
                // 3 and empty strings.
                list.add(Entertainment(4, "", "", emptyList(), emptyList(),
                        listOf(EAd(1, "", "", false), EAd(2, "", "", false), EAd(3, "", "", false)), "",
                        "", "", "", "", 0, 0, true, "", 0, 0)
                )

                list.add(Entertainment(1, "明星TOP30", "打榜", emptyList(), emptyList(),
                        emptyList(), "", "", "", "",
                        "", 0, 0, true, "", 0, 0))
                // This second kind 2 row is added whatever isShowStars is, so with isShowStars
                // true the list holds two kind 2 rows.
                list.add(Entertainment(2, "", "", listOf(Star(0, "", false, "", false)), emptyList(),
                        emptyList(), "", "", "", "",
                        "", 0, 0, true, "", 0, 0))

                list.add(Entertainment(5, "", "", emptyList(),
                        emptyList(), emptyList(), "", "", "", "",
                        "", 0, 0, true, "", 0, 0))

                return list
            }

            /**
             * Runs on the main thread, where LiveData.value may be set; doInBackground never
             * returns null here, so the let always runs.
             */
            override fun onPostExecute(result: List<Entertainment>?) {
                result?.let { dataEntertainment.value = result }
            }

        }.execute()
    }

    /**
     * Works like getEntertainment, except that the fetch needs userId for the request.
     */
    fun getNewActivities(isFetch: Boolean, userId: Int): LiveData<List<Entertainment>>{
        if (isFetch){
            fetchNewActivities(userId)
        }
        return dataNewActivities
    }

    /**
     * Asks the news service for a content list and, on a successful body, maps it in a background
     * task into Entertainment rows for dataNewActivities. If getInstance returns null, nothing is
     * sent and the value stays as it was.
     */
    private fun fetchNewActivities(userId: Int){
        val service = MyNewsService.getInstance()
        service?.getCommoncontentList(4, 1, 3, userId)
                ?.enqueue(object : Callback<GetCommoncontentListResponse> {
                    // Suppresses the lint warning for the anonymous AsyncTask created below, which
                    // keeps a reference to this repo while it runs.
                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetCommoncontentListResponse>?, response: Response<GetCommoncontentListResponse>?) {
                        // Passes three gates: a non-null body, success true and non-null data.
                        // Failing any one of them leaves dataNewActivities unchanged.
                        response?.body()?.let { if (it.success) it.data?.let {
                            object : AsyncTask<List<GetCommoncontentListModel>, Unit, List<Entertainment>>() {
                                override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<Entertainment> {
                                    val list = mutableListOf<Entertainment>()
                                    // The header row always comes first, so even an empty data
                                    // list yields a one-row result.
                                    list.add(Entertainment(1, "最新活动", "更多", emptyList(),
                                            emptyList(), emptyList(), "", "", "",
                                            "", "", 0, 0, true, "", 0, 0))
                                    // execute is given a single argument, so p0[0] is the whole
                                    // data list.
                                    p0[0]?.let {
                                        // Null models are skipped; for example, three models with
                                        // one null give three rows in total, the header plus two
                                        // items.
                                        it.forEach { it?.let {
                                            // The boolean argument is true only when contentPrice
                                            // equals 0.0 exactly, so 0.0 gives true and 1.5 gives
                                            // false. A missing title, summary, createTime or
                                            // videoUrl becomes an empty string.
                                            list.add(Entertainment(6, it.title?:"", "",
                                                    emptyList(), emptyList(), emptyList(), it.hp.toString(), it.summary?:"",
                                                    it.createTime?:"", "", "", 0, it.contentId, it.contentPrice == 0.0,
                                                    it.videoUrl?:"", it.likes, it.starId))
                                        } }
                                    }
                                    return list
                                }

                                override fun onPostExecute(result: List<Entertainment>?) {
                                    result?.let { dataNewActivities.value = it }
                                }

                            }.execute(it)
                        } }
                    }

                    // A network failure is ignored, so observers keep the previous value, or see
                    // none if this was the first fetch.
                    override fun onFailure(call: Call<GetCommoncontentListResponse>?, t: Throwable?) {
                    }
                })

    }

    fun getVideo(isFetch: Boolean, userId: Int): LiveData<List<Entertainment>>{
        if (isFetch){
            fetchVideo(userId)
        }
        return dataVideo
    }

    /**
     * Follows the same flow as fetchNewActivities, with different request numbers, its own header
     * and kind 7 rows that fill the video fields.
     */
    private fun fetchVideo(userId: Int){
        val service = MyNewsService.getInstance()
        service?.getCommoncontentList(2, 1, 5, userId)
                ?.enqueue(object : Callback<GetCommoncontentListResponse> {
                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetCommoncontentListResponse>?, response: Response<GetCommoncontentListResponse>?) {
                        response?.body()?.let { if (it.success) it.data?.let {
                            object : AsyncTask<List<GetCommoncontentListModel>, Unit, List<Entertainment>>() {
                                override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<Entertainment> {
                                    val list = mutableListOf<Entertainment>()
                                    // Unlike the activities header, this header passes false in
                                    // the boolean slot.
                                    list.add(Entertainment(1, "推荐视频", "更多", emptyList(),
                                            emptyList(), emptyList(), "", "", "",
                                            "", "", 0, 0, false, "", 0, 0))
                                    p0[0]?.let {
                                        it.forEach { it?.let {
                                            // Here the boolean comes from isShowForVip == 0 rather
                                            // than from the price. videoTime is formatted by
                                            // toDuration, and author and hits fill slots that
                                            // activity rows leave empty or at 0.
                                            list.add(Entertainment(7, it.title?:"", "",
                                                    emptyList(), emptyList(), emptyList(), it.hp.toString(), "",
                                                    it.createTime?:"", it.videoTime.toDuration(),
                                                    it.author?:"", it.hits, it.contentId, it.isShowForVip == 0,
                                                    it.videoUrl?:"", it.likes, it.starId))
                                        } }
                                    }
                                    return list
                                }

                                override fun onPostExecute(result: List<Entertainment>?) {
                                    result?.let { dataVideo.value = it }
                                }

                            }.execute(it)
                        } }
                    }

                    // As with the other fetches, a failure leaves dataVideo as it was.
                    override fun onFailure(call: Call<GetCommoncontentListResponse>?, t: Throwable?) {
                    }
                })

    }

    fun getEAd(isFetch: Boolean, userId: Int): LiveData<List<EAd>>{
        if (isFetch){
            fetchEAd(userId)
        }
        return dataEAd
    }

    /**
     * Fetches a content list and maps it into EAd items with no header row, so an empty data list
     * sets an empty list rather than nothing.
     */
    private fun fetchEAd(userId: Int){
        val service = MyNewsService.getInstance()
        service?.getCommoncontentList(1, 1, 3, userId)
                ?.enqueue(object : Callback<GetCommoncontentListResponse> {
                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetCommoncontentListResponse>?, response: Response<GetCommoncontentListResponse>?) {
                        response?.body()?.let { if (it.success) it.data?.let {
                            object : AsyncTask<List<GetCommoncontentListModel>, Unit, List<EAd>>() {
                                override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<EAd> {
                                    val list = mutableListOf<EAd>()
                                    p0[0]?.let {
                                        // The last EAd argument is contentPrice <= 0, so negative
                                        // prices count too: -1 gives true here, while the == 0.0
                                        // test in the activity mapping gives false for the same
                                        // value.
                                        it.forEach { it?.let { list.add(EAd(it.contentId, it.hp.toString(), it.title?:"", it.contentPrice <= 0)) } }
                                    }
                                    return list
                                }

                                override fun onPostExecute(result: List<EAd>?) {
                                    result?.let { dataEAd.value = it }
                                }

                            }.execute(it)
                        } }
                    }

                    override fun onFailure(call: Call<GetCommoncontentListResponse>?, t: Throwable?) {
                    }
                })

    }

    fun getStarOnly(isFetch: Boolean, userId: Int): LiveData<List<Star>>{
        if (isFetch){
            fetchStarOnly(userId)
        }
        return dataStarOnly
    }

    /**
     * Loads followed stars from the fan service, with an empty string as the last query argument,
     * and maps each non-null model into a Star whose two boolean flags are both false.
     */
    private fun fetchStarOnly(userId: Int){
        val service = MyFanService.getInstance()
        service?.getFollowStars(userId, 1, 10, "")
                ?.enqueue(object : Callback<GetFollowStarsResponse> {
                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetFollowStarsResponse>?, response: Response<GetFollowStarsResponse>?) {
                        response?.body()?.let { if (it.success) it.data?.let {
                            object : AsyncTask<List<GetFollowStarsModel>, Unit, List<Star>>() {
                                override fun doInBackground(vararg p0: List<GetFollowStarsModel>?): List<Star> {
                                    val list = mutableListOf<Star>()
                                    p0[0]?.let {
                                        // A missing picUrl or starName becomes an empty string,
                                        // and starId is passed through as is.
                                        it.forEach { it?.let { list.add(Star(it.starId, it.picUrl?:"", false, it.starName?:"", false)) } }
                                    }
                                    return list
                                }

                                override fun onPostExecute(result: List<Star>?) {
                                    result?.let { dataStarOnly.value = it }
                                }

                            }.execute(it)
                        } }
                    }

                    override fun onFailure(call: Call<GetFollowStarsResponse>?, t: Throwable?) {
                    }
                })
    }

    fun getTopStar(isFetch: Boolean, userId: Int): LiveData<List<Star>>{
        if (isFetch){
            fetchTopStar(userId)
        }
        return dataTopStar
    }

    /**
     * Works like fetchStarOnly but calls getStarTopNum and sets each Star's last flag to true;
     * that flag is the only difference in the items it produces.
     */
    private fun fetchTopStar(userId: Int){
        val service = MyFanService.getInstance()
        service?.getStarTopNum(userId, 1, 30)
                ?.enqueue(object : Callback<GetStarTopNumResponse> {
                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetStarTopNumResponse>?, response: Response<GetStarTopNumResponse>?) {
                        response?.body()?.let { if (it.success) it.data?.let {
                            object : AsyncTask<List<GetStarTopNumModel>, Unit, List<Star>>() {
                                override fun doInBackground(vararg p0: List<GetStarTopNumModel>?): List<Star> {
                                    val list = mutableListOf<Star>()
                                    p0[0]?.let {
                                        it.forEach { it?.let { list.add(Star(it.starId, it.picUrl?:"", false, it.starName?:"", true)) } }
                                    }
                                    return list
                                }

                                override fun onPostExecute(result: List<Star>?) {
                                    result?.let { dataTopStar.value = it }
                                }

                            }.execute(it)
                        } }
                    }

                    // A failure leaves dataTopStar unchanged.
                    override fun onFailure(call: Call<GetStarTopNumResponse>?, t: Throwable?) {
                    }
                })
    }

    fun getHeadline(isFetch: Boolean, userId: Int): LiveData<GetTopLineModel>{
        if (isFetch){
            fetchHeadline(userId)
        }
        return dataHeadline
    }

    /**
     * Uses no AsyncTask; the value is set directly in onResponse, which relies on Retrofit on
     * Android delivering callbacks on the main thread, where LiveData.value must be set.
     */
    private fun fetchHeadline(userId: Int){
        val service = MyNewsService.getInstance()
        service?.getTopLine(userId)
                ?.enqueue(object : Callback<GetTopLineResponse> {
                    override fun onResponse(call: Call<GetTopLineResponse>?, response: Response<GetTopLineResponse>?) {
                        response?.body()?.let { if (it.success) it.data?.let {
                            // Keeps only the first element; an empty list or a null first element
                            // leaves dataHeadline unchanged.
                            if (it.isNotEmpty()) it[0]?.let {
                                dataHeadline.value = it
                            }
                        } }
                    }

                    override fun onFailure(call: Call<GetTopLineResponse>?, t: Throwable?) {
                    }
                })
    }

    fun getAdBetween(isFetch: Boolean, userId: Int): LiveData<GetAdsForAppModel>{
        if (isFetch){
            fetchAdBetween(userId)
        }
        return dataAdBetween
    }

    /**
     * Uses the same direct-set pattern as fetchHeadline, through the ad zone service.
     */
    private fun fetchAdBetween(userId: Int){
        val service = MyAdZoneService.getInstance()
        service?.getAdsForApp(userId, 6, 1, 1)
                ?.enqueue(object : Callback<GetAdsForAppResponse> {
                    override fun onResponse(call: Call<GetAdsForAppResponse>?, response: Response<GetAdsForAppResponse>?) {
                        // For example, a response with two models sets the first and drops the
                        // second, while an empty list sets nothing.
                        response?.body()?.let { if (it.success) it.data?.let { if (it.isNotEmpty()) dataAdBetween.value = it[0] } }
                    }

                    override fun onFailure(call: Call<GetAdsForAppResponse>?, t: Throwable?) {
                    }
                })
    }
}
