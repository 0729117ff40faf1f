/*
 * Builds the row lists for one screen and publishes each one through its own LiveData, which
 * callers keep observing while fetches replace the value. Every public getter can start a fetch
 * and then returns the same LiveData instance, so passing false just hands back whatever was last
 * published. Network fetches enqueue a Retrofit call, turn the response body into Mds rows on an
 * AsyncTask background thread, and assign the result in onPostExecute on the main thread. Each
 * list begins with a locally built header row, followed by one row per non-null model. A failed
 * call, an unsuccessful body or a missing service leaves the old value in place.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Mds
import com.caldalix.eentertainment.data.MdsWonderfulReview
import com.caldalix.eentertainment.data.Trainee
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.net.GetBranchListModel
import com.caldalix.eentertainment.data.net.GetBranchListResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.MyAdZoneService
import com.caldalix.eentertainment.data.net.MyBranchService
import com.caldalix.eentertainment.data.net.MyNewsService
import com.caldalix.eentertainment.util.toDuration

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MFragmentRepo {
    /**
     * These backing stores are private and exposed only as read-only LiveData. A value appears
     * only after the matching fetch finishes, so observers see nothing before that.
     */
    private val dataMds = MutableLiveData<List<Mds>>()
    private val dataTraineeNews = MutableLiveData<List<Mds>>()
    private val dataTraineeVideo = MutableLiveData<List<Mds>>()
    private val dataReview = MutableLiveData<Mds>()
    private val dataAreas = MutableLiveData<List<Mds>>()
    /**
     * The type is nullable, but only the first ad of a non-empty response is ever assigned, so the
     * value is null only until one ad has loaded.
     */
    private val dataAdBetween = MutableLiveData<GetAdsForAppModel?>()


    /**
     * When isFetch is true, each call starts a fresh build. The LiveData is returned at once and
     * updated later, so callers must observe it rather than read value straight away.
     */
    fun getMds(isFetch: Boolean): LiveData<List<Mds>> {
        if (isFetch) {
            fetchMds()
        }
        return dataMds
    }

    // Builds the fixed leading rows locally, without a network call
    @SuppressLint("StaticFieldLeak")
    private fun fetchMds() {
        // The anonymous AsyncTask starts from the calling thread. onPostExecute assigns
        // LiveData.value, which is allowed only on the main thread, so execute is expected to be
        // called there.
        object : AsyncTask<Unit, Unit, List<Mds>?>() {
            override fun doInBackground(vararg params: Unit?): List<Mds> {
                val result = ArrayList<Mds>()
                // The leading Int differs for each row (1, 2, 3, 4) and every other field is
                // blank. The same 3 is used for the header rows built in the trainee fetches.
                result.add(Mds(1, emptyList(), "", "", emptyList(), "", "", 0, 0,
                        "", "", "", 0, 0, false, "", emptyList(), 0, false))
                result.add(Mds(2, emptyList(), "", "", emptyList(), "", "", 0, 0,
                        "", "", "", 0, 0, false, "", emptyList(), 0, false))
                result.add(Mds(3, emptyList(), "优秀练习生", "更多>",
                        emptyList(), "", "", 0, 0, "", "", "", 0, 0, false, "", emptyList(),
                        0, false))
                // This row carries a one-element Trainee list of blank values instead of an empty
                // list.
                result.add(
                        Mds(4, emptyList(), "", "",
                                listOf(
                                        Trainee(0, "", false, "")
                                ), "", "", 0, 0, "", "", "", 0, 0, false, "",
                                emptyList(), 0, false
                        ))
                return result
            }

            /**
             * doInBackground never returns null here, so the let guard always passes and all four
             * rows are published together.
             */
            override fun onPostExecute(result: List<Mds>?) {
                result?.let {
                    dataMds.value = result
                }
            }

        }.execute()
    }


    /**
     * Same contract as getMds, and userId is forwarded to the content request.
     */
    fun getTraineeNews(isFetch: Boolean, userId: Int): LiveData<List<Mds>> {
        if (isFetch) {
            fetchTraineeNews(userId)
        }
        return dataTraineeNews
    }

    /**
     * Asks for the first page with pageSize 3, so at most four rows reach observers: the header
     * plus up to three items.
     */
    private fun fetchTraineeNews(userId: Int) {
        // If getInstance returns null, the safe calls skip the request and the LiveData keeps its
        // previous value.
        MyNewsService.getInstance()
                ?.getCommoncontentList(sectionName = 5, page = 1, pageSize = 3, userId = userId)
                ?.enqueue(object : Callback<GetCommoncontentListResponse> {
                    override fun onResponse(call: Call<GetCommoncontentListResponse>?, response: Response<GetCommoncontentListResponse>?) {
                        // Nothing is published unless the body is present, success is true and
                        // data is non-null. If any of these fails, the list stays unchanged.
                        response?.body()?.let {
                            if (it.success) {
                                it.data?.let {
                                    // Mapping runs off the main thread. The data list is passed as
                                    // the single vararg and read back as params[0].
                                    object : AsyncTask<List<GetCommoncontentListModel?>?, Unit, List<Mds>?>() {
                                        override fun doInBackground(vararg params: List<GetCommoncontentListModel?>?): List<Mds> {
                                            val result = ArrayList<Mds>()
                                            result.add(Mds(3, emptyList(), "练习生资讯", "更多>",
                                                    emptyList(), "", "", 0, 0, "", "", "", 0, 0, false, "", emptyList(), 0,
                                                    false))
                                            // Null entries in the response are skipped, so three
                                            // models with one null give the header plus two rows.
                                            params[0]?.let {
                                                for (item in it) {
                                                    item?.let {
                                                        // Null title, hp, summary, createTime, author and
                                                        // videoUrl become empty strings. hits fills both the
                                                        // eighth and thirteenth arguments. An isShowForVip
                                                        // of 0 gives true and any other value gives false.
                                                        val m = Mds(8, emptyList(),
                                                                it.title ?: "", "", emptyList(),
                                                                it.hp ?: "",
                                                                it.summary ?: "", it.hits, it.count,
                                                                it.createTime ?: "", "",
                                                                it.author ?: "", it.hits, it.contentId,
                                                                it.isShowForVip == 0, it.videoUrl ?: "",
                                                                emptyList(), it.likes, false)
                                                        result.add(m)

                                                    }
                                                }
                                            }
                                            return result
                                        }

                                        override fun onPostExecute(result: List<Mds>?) {
                                            result?.let {
                                                dataTraineeNews.value = result
                                            }
                                        }

                                    }.execute(it)
                                }
                            }
                        }
                    }

                    // A failed call is ignored, so observers keep the last published list, or
                    // nothing if none was ever published.
                    override fun onFailure(call: Call<GetCommoncontentListResponse>?, t: Throwable?) {

                    }
                })

    }


    fun getTraineeVideo(isFetch: Boolean, userId: Int): LiveData<List<Mds>> {
        if (isFetch) {
            fetchTraineeVideo(userId)
        }
        return dataTraineeVideo
    }

    /**
     * Same flow as fetchTraineeNews, but with sectionName 6, a different header title and row code
     * 9.
     */
    private fun fetchTraineeVideo(userId: Int) {
        MyNewsService.getInstance()
                ?.getCommoncontentList(sectionName = 6, page = 1, pageSize = 3, userId = userId)
                ?.enqueue(object : Callback<GetCommoncontentListResponse> {
                    override fun onResponse(call: Call<GetCommoncontentListResponse>?, response: Response<GetCommoncontentListResponse>?) {
                        response?.body()?.let {
                            if (it.success) {
                                it.data?.let {
                                    object : AsyncTask<List<GetCommoncontentListModel?>?, Unit, List<Mds>?>() {
                                        override fun doInBackground(vararg params: List<GetCommoncontentListModel?>?): List<Mds> {
                                            val result = ArrayList<Mds>()
                                            result.add(Mds(3, emptyList(), "练习生视频", "更多>",
                                                    emptyList(), "", "", 0, 0, "", "", "", 0, 0, false, "", emptyList(), 0,
                                                    false))
                                            params[0]?.let {
                                                for (item in it) {
                                                    item?.let {
                                                        // Unlike the news mapping, summary and the two
                                                        // counts stay blank or zero, and the eleventh
                                                        // argument holds videoTime converted by toDuration.
                                                        val m = Mds(9, emptyList(),
                                                                it.title ?: "", "", emptyList(),
                                                                it.hp ?: "", "", 0, 0,
                                                                it.createTime ?: "",
                                                                it.videoTime.toDuration(),
                                                                it.author ?: "", it.hits, it.contentId,
                                                                it.isShowForVip == 0, it.videoUrl ?: "",
                                                                emptyList(), it.likes, false)
                                                        result.add(m)

                                                    }
                                                }
                                            }
                                            return result
                                        }

                                        override fun onPostExecute(result: List<Mds>?) {
                                            result?.let {
                                                dataTraineeVideo.value = result
                                            }
                                        }

                                    }.execute(it)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<GetCommoncontentListResponse>?, t: Throwable?) {

                    }
                })
    }


    /**
     * Publishes a single Mds rather than a list, with its reviews carried in the seventeenth
     * argument.
     */
    fun getReview(isFetch: Boolean, userId: Int): LiveData<Mds> {
        if (isFetch) {
            fetchReview(userId)
        }
        return dataReview
    }

    @SuppressLint("StaticFieldLeak")
    private fun fetchReview(userId: Int) {
        // Asks for up to 30 items with sectionName 16, the largest page size requested in this
        // class.
        MyNewsService.getInstance()
                ?.getCommoncontentList(sectionName = 16, page = 1, pageSize = 30, userId = userId)
                ?.enqueue(object : Callback<GetCommoncontentListResponse> {
                    override fun onFailure(call: Call<GetCommoncontentListResponse>, t: Throwable) {

                    }

                    override fun onResponse(call: Call<GetCommoncontentListResponse>, response: Response<GetCommoncontentListResponse>) {
                        response.body()?.let {
                            // Unlike the trainee fetches, data is not null-checked before execute.
                            // A null data reaches params[0]?.let, so when success is true an Mds
                            // with an empty review list is still published.
                            if (it.success) {
                                object : AsyncTask<List<GetCommoncontentListModel?>?, Unit, List<MdsWonderfulReview?>?>() {
                                    override fun doInBackground(vararg params: List<GetCommoncontentListModel?>?): List<MdsWonderfulReview?> {
                                        val result = ArrayList<MdsWonderfulReview?>()
                                        params[0]?.let { list ->
                                            list.forEach {
                                                it?.let {
                                                    // The image falls back in the order vp, hp, picUrl,
                                                    // then empty. For example, with vp null, hp "a" and
                                                    // picUrl "b", imgUrl becomes "a".
                                                    val review = MdsWonderfulReview(
                                                            imgUrl = it.vp
                                                                    ?: it.hp
                                                                    ?: it.picUrl
                                                                    ?: "",
                                                            name = it.title ?: "",
                                                            id = it.contentId,
                                                            videoUrl = it.videoUrl ?: "",
                                                            likeCount = it.likes,
                                                            isFree = it.isShowForVip == 0
                                                    )
                                                    result.add(review)
                                                }

                                            }
                                        }
                                        // Returns an empty list when data is null or every entry
                                        // is null.
                                        return result
                                    }

                                    /**
                                     * doInBackground adds only non-null reviews, so filterNotNull
                                     * here only narrows the element type before the list is
                                     * wrapped in one Mds with code 10.
                                     */
                                    override fun onPostExecute(result: List<MdsWonderfulReview?>?) {
                                        result?.let {
                                            val r = Mds(10, emptyList(), "", "", emptyList(),
                                                    "", "", 0, 0, "", "", "", 0, 0, false, "", result.filterNotNull(), 0, false)
                                            dataReview.value = r
                                        }
                                    }
                                }.execute(it.data)
                            }

                        }

                    }
                })
    }


    fun getAreas(isFetch: Boolean): LiveData<List<Mds>> {
        if (isFetch) {
            fetchArea()
        }
        return dataAreas
    }

    @SuppressLint("StaticFieldLeak")
    private fun fetchArea() {
        // Asks for the first six branches. The result holds a header row with code 5 plus up to
        // six rows with code 6.
        MyBranchService.instance
                ?.getBranchList(page = 1, pageSize = 6)
                ?.enqueue(object : Callback<GetBranchListResponse> {
                    override fun onFailure(call: Call<GetBranchListResponse>, t: Throwable) {

                    }

                    override fun onResponse(call: Call<GetBranchListResponse>, response: Response<GetBranchListResponse>) {
                        response.body()?.let {
                            if (it.success) {
                                // data is passed without a null check, and a null list yields just
                                // the header row.
                                object : AsyncTask<List<GetBranchListModel?>?, Unit, List<Mds>?>() {
                                    override fun doInBackground(vararg params: List<GetBranchListModel?>?): List<Mds> {
                                        val result = ArrayList<Mds>()
                                        val itemLabel = Mds(5, emptyList(), "地区分类", "", emptyList(),
                                                "", "", 0, 0, "", "", "", 0, 0, false, "", emptyList(), 0, false)
                                        result.add(itemLabel)
                                        params[0]?.let {
                                            for (item in it) {
                                                item?.let {
                                                    // The branch id goes to the fourteenth argument. A
                                                    // status of 1 sets the final Boolean to true and any
                                                    // other status sets it to false. Null area_name and
                                                    // picture_url become empty strings.
                                                    val m = Mds(6, emptyList(),
                                                            it.area_name ?: "", "", emptyList(),
                                                            it.picture_url ?: "", "", 0, 0, "", "", "", 0,
                                                            it.id, false, "", emptyList(), 0, it.status == 1)
                                                    result.add(m)
                                                }
                                            }
                                        }
                                        return result
                                    }

                                    /**
                                     * The value is assigned without a null check, but
                                     * doInBackground always returns a list, so observers never
                                     * receive null from here.
                                     */
                                    override fun onPostExecute(result: List<Mds>?) {
                                        dataAreas.value = result
                                    }

                                }.execute(it.data)
                            }
                        }

                    }
                })
    }


    fun getAdBetween(isFetch: Boolean, userId: Int): LiveData<GetAdsForAppModel?> {
        if (isFetch) {
            fetchAdBetween(userId)
        }
        return dataAdBetween
    }

    /**
     * Asks for a single ad (pageSize 1) with addName 9 for the given user.
     */
    private fun fetchAdBetween(userId: Int) {
        MyAdZoneService.getInstance()
                ?.getAdsForApp(userId = userId, addName = 9, page = 1, pageSize = 1)
                ?.enqueue(object : Callback<GetAdsForAppResponse?> {
                    override fun onResponse(call: Call<GetAdsForAppResponse?>?, response: Response<GetAdsForAppResponse?>?) {
                        response?.body()?.let {
                            if (it.success) {
                                it.data?.let {
                                    // An empty data list publishes nothing, so a previously loaded
                                    // ad stays in place instead of being cleared.
                                    if (it.isNotEmpty()) {
                                        dataAdBetween.value = it[0]
                                    }
                                }
                            }
                        }
                    }

                    // Failures are ignored, and the last ad remains, or null if none has loaded.
                    override fun onFailure(call: Call<GetAdsForAppResponse?>?, t: Throwable?) {
                    }
                })

    }


}
