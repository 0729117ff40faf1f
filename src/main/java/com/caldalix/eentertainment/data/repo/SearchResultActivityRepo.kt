/*
 * Runs keyword searches in three categories and publishes each category as its own LiveData list
 * of SearchResult. Each public getter returns its LiveData at once and, when isFetch is true,
 * first calls its private fetch, which enqueues a search with a fixed category number: 1 for
 * getStar, 2 for getNewMedia and 0 for getShopNearby. On a successful response with non-null data,
 * an AsyncTask maps the SearchModel list to SearchResult objects on a background thread and sets
 * the result in onPostExecute on the main thread. The three LiveData fields are independent, so
 * one category's fetch never changes another's value.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.FansAid
import com.caldalix.eentertainment.data.SearchResult
import com.caldalix.eentertainment.data.net.MyAppSearchService
import com.caldalix.eentertainment.data.net.SearchModel
import com.caldalix.eentertainment.data.net.SearchResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchResultActivityRepo {

    /**
     * Each field is created once and returned by every call to its getter, so observers stay
     * attached across fetches. If fetches for one field overlap, whichever response finishes last
     * sets the value.
     */
    private val dataStar = MutableLiveData<List<SearchResult>>()
    private val dataNewMedia = MutableLiveData<List<SearchResult>>()
    private val dataShopNearby = MutableLiveData<List<SearchResult>>()

    /**
     * For example, getStar(true, "abc", 7) sends search("abc", 1, 7) and returns dataStar. Until
     * the new list is set, dataStar still holds the previous list, or no value yet.
     */
    fun getStar(isFetch: Boolean, keyWords: String, userId: Int): LiveData<List<SearchResult>> {
        if (isFetch) {
            fetchStar(keyWords, userId)
        }
        return dataStar
    }

    private fun fetchStar(keyWords: String, userId: Int) {
        // If getInstance() returns null, the ?. chain skips the request and nothing is set.
        MyAppSearchService.getInstance()
                ?.search(keyWords, 1, userId)
                ?.enqueue(object : Callback<SearchResponse> {

                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                        // Nothing is set when the body is null, success is false or data is null,
                        // so observers keep the previous list in each of these cases.
                        response.body()?.let {
                            if (it.success) {
                                it.data?.let {
                                    // The list is passed as the single execute argument and read
                                    // back as searchModels[0].
                                    object : AsyncTask<List<SearchModel>, Unit, List<SearchResult>>() {
                                        /**
                                         * Runs on a background thread, so it must not touch
                                         * dataStar directly; calling setValue from here would
                                         * throw.
                                         */
                                        override fun doInBackground(vararg searchModels: List<SearchModel>?): List<SearchResult> {
                                            val searchResultList = ArrayList<SearchResult>()
                                            searchModels[0]?.forEach {
                                                // Null elements are skipped, so the result can be
                                                // shorter than data.
                                                it?.let {
                                                    // Only picUrl, starName, summary, id, contentPrice,
                                                    // videoUrl, userId and likes come from the model,
                                                    // with null strings becoming "". The first argument
                                                    // is always 2. The twentieth is true when
                                                    // contentPrice is zero or negative: 0 gives true and
                                                    // 5 gives false.
                                                    searchResultList.add(SearchResult(
                                                            2,
                                                            "",
                                                            false,
                                                            it.picUrl ?: "",
                                                            it.starName ?: "",
                                                            it.summary ?: "",
                                                            "",
                                                            0,
                                                            0,
                                                            "",
                                                            "",
                                                            "",
                                                            0,
                                                            0.0,
                                                            FansAid.Companion.AidState.IN_PROGRESS,
                                                            "",
                                                            0.0,
                                                            it.id,
                                                            0,
                                                            it.contentPrice <= 0,
                                                            it.videoUrl ?: "",
                                                            it.userId,
                                                            it.likes,
                                                            0.0,
                                                            ""
                                                    ))
                                                }
                                            }
                                            return searchResultList
                                        }

                                        /**
                                         * onPostExecute runs on the main thread, which
                                         * LiveData.setValue requires.
                                         */
                                        override fun onPostExecute(searchResultList: List<SearchResult>?) {
                                            searchResultList ?: return
                                            dataStar.value = searchResultList
                                        }
                                    }.execute(it)
                                }
                            }
                        }
                    }

                    // A failed call leaves dataStar unchanged.
                    override fun onFailure(call: Call<SearchResponse>, t: Throwable) {}
                })
    }

    /**
     * Returns dataNewMedia and, only when isFetch is true, first starts a category-2 search.
     * Passing false just re-reads the last value.
     */
    fun getNewMedia(isFetch: Boolean, keyWords: String, userId: Int): LiveData<List<SearchResult>> {
        if (isFetch) {
            fetchNewMedia(keyWords, userId)
        }
        return dataNewMedia
    }

    /**
     * Follows the same request, success and null checks as fetchStar, but with category 2.
     */
    private fun fetchNewMedia(keyWords: String, userId: Int) {
        MyAppSearchService.getInstance()
                ?.search(keyWords, 2, userId)
                ?.enqueue(object : Callback<SearchResponse> {

                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                        response.body()?.let {
                            if (it.success) {
                                it.data?.let {
                                    object : AsyncTask<List<SearchModel>, Unit, List<SearchResult>>() {
                                        override fun doInBackground(vararg searchModels: List<SearchModel>?): List<SearchResult> {
                                            val searchResultList = ArrayList<SearchResult>()
                                            searchModels[0]?.forEach {
                                                it?.let {
                                                    // The first argument is 4 when contentType is 2 and
                                                    // 3 otherwise, so contentType 1 gives 3. hits fills
                                                    // both the eighth and thirteenth arguments, count
                                                    // the ninth and contentId the eighteenth. The
                                                    // twentieth is true only when isShowForVip is 0.
                                                    searchResultList.add(SearchResult(
                                                            if (it.contentType == 2) 4 else 3,
                                                            it.title ?: "",
                                                            false,
                                                            "",
                                                            "",
                                                            it.summary ?: "",
                                                            it.hp ?: "",
                                                            it.hits,
                                                            it.count,
                                                            it.createTime ?: "",
                                                            "",
                                                            "",
                                                            it.hits,
                                                            0.0,
                                                            FansAid.Companion.AidState.IN_PROGRESS,
                                                            "",
                                                            0.0,
                                                            it.contentId,
                                                            0,
                                                            it.isShowForVip == 0,
                                                            it.videoUrl ?: "",
                                                            it.userId,
                                                            it.likes,
                                                            0.0,
                                                            ""
                                                    ))
                                                }
                                            }
                                            return searchResultList
                                        }

                                        override fun onPostExecute(searchResultList: List<SearchResult>?) {
                                            searchResultList ?: return
                                            dataNewMedia.value = searchResultList
                                        }
                                    }.execute(it)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<SearchResponse>, t: Throwable) {}
                })
    }

    /**
     * Follows the same pattern as getStar for dataShopNearby; the keyword and userId go to a
     * category-0 search.
     */
    fun getShopNearby(isFetch: Boolean, keyWords: String, userId: Int): LiveData<List<SearchResult>> {
        if (isFetch) {
            fetchShopNearby(keyWords, userId)
        }
        return dataShopNearby
    }

    /**
     * Unlike the other two fetches, this one reads product and event fields and chooses several
     * values by the model's type.
     */
    private fun fetchShopNearby(keyWords: String, userId: Int) {
        MyAppSearchService.getInstance()
                ?.search(keyWords, 0, userId)
                ?.enqueue(object : Callback<SearchResponse> {

                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                        response.body()?.let {
                            if (it.success) {
                                it.data?.let {
                                    object : AsyncTask<List<SearchModel>, Unit, List<SearchResult>>() {
                                        override fun doInBackground(vararg searchModels: List<SearchModel>?): List<SearchResult> {
                                            val searchResultList = ArrayList<SearchResult>()
                                            searchModels[0]?.forEach {
                                                it?.let {
                                                    // Type 1 maps to 6, type 2 to 5 and any other value
                                                    // to 7.
                                                    val type = when (it.type) {
                                                        1 -> 6
                                                        2 -> 5
                                                        else -> 7
                                                    }
                                                    // Null name, introduction and picUrl become "". Here
                                                    // picUrl fills the seventh argument, not the fourth
                                                    // as in fetchStar.
                                                    val name = it.name ?: ""
                                                    val introduction = it.introduction ?: ""
                                                    val picUrl = it.picUrl ?: ""
                                                    // Type 2 takes startTime; type 1 and all other types
                                                    // take addTime, with null becoming "".
                                                    val addTime = when (it.type) {
                                                        1 -> it.addTime ?: ""
                                                        2 -> it.startTime ?: ""
                                                        else -> it.addTime ?: ""
                                                    }
                                                    val price = it.productPrice
                                                    // The other two fetches always pass IN_PROGRESS, but
                                                    // here the state follows aidStatus, and any value
                                                    // other than 0 or 1 becomes UNSTARTED.
                                                    val state = when (it.aidStatus) {
                                                        0 -> FansAid.Companion.AidState.IN_PROGRESS
                                                        1 -> FansAid.Companion.AidState.FINISHED
                                                        else -> FansAid.Companion.AidState.UNSTARTED
                                                    }
                                                    val saleEndTime = it.saleEndTime ?: ""
                                                    val percentage = it.percentage
                                                    val id = it.productId
                                                    val version = it.version
                                                    // This local shadows the userId parameter, so each
                                                    // result carries the item's userId, not the
                                                    // caller's.
                                                    val userId = it.userId
                                                    val aidTotal = it.aidTotal
                                                    // For type 2, city and venue are joined with "  |
                                                    // ", with each null part becoming "". For example,
                                                    // city "A" and venue null give "A  |  ".
                                                    val location = when (it.type) {
                                                        1 -> it.site ?: ""
                                                        2 -> (it.city ?: "") + "  |  " + (it.venue ?: "")
                                                        else -> it.site ?: ""
                                                    }
                                                    // The hit-count and likes arguments are fixed at 0,
                                                    // and the twentieth and twenty-first at false and
                                                    // "". Price, state, saleEndTime, percentage,
                                                    // productId, version, userId, aidTotal and location
                                                    // come from the values computed above.
                                                    searchResultList.add(SearchResult(
                                                            type,
                                                            name,
                                                            false,
                                                            "",
                                                            "",
                                                            introduction,
                                                            picUrl,
                                                            0,
                                                            0,
                                                            addTime,
                                                            "",
                                                            "",
                                                            0,
                                                            price,
                                                            state,
                                                            saleEndTime,
                                                            percentage,
                                                            id,
                                                            version,
                                                            false,
                                                            "",
                                                            userId,
                                                            0,
                                                            aidTotal,
                                                            location
                                                    ))
                                                }
                                            }
                                            return searchResultList
                                        }

                                        override fun onPostExecute(searchResultList: List<SearchResult>?) {
                                            searchResultList ?: return
                                            dataShopNearby.value = searchResultList
                                        }
                                    }.execute(it)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<SearchResponse>, t: Throwable) {}
                })
    }
}
