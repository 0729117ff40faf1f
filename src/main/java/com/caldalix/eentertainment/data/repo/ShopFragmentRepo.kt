/*
 * Provides the shop screen's data as six LiveData streams, one per section. Each public getter
 * returns its stream at once, and starts a private fetch first only when isFetch is true. A fetch
 * enqueues a Retrofit call. On a successful body it converts the data in an AsyncTask's
 * doInBackground and sets the stream's value in onPostExecute on the main thread, so observers
 * receive the list later. The star section is the exception: it is built locally with no network
 * call. Failures, null bodies and unsuccessful responses are dropped silently, so a stream keeps
 * its previous value. If it never had one, observers get nothing.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask
import com.caldalix.eentertainment.data.FansAid
import com.caldalix.eentertainment.data.Shop
import com.caldalix.eentertainment.data.ShopAd
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.net.FanService
import com.caldalix.eentertainment.data.net.GetFollowStarsModel
import com.caldalix.eentertainment.data.net.GetFollowStarsResponse
import com.caldalix.eentertainment.data.net.GetProductsListModel
import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.net.MyFanService
import com.caldalix.eentertainment.data.net.MyProductsService
import com.caldalix.eentertainment.data.net.ProductsService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds its own LiveData instances, so only callers sharing one ShopFragmentRepo share cached
 * lists. Every getter with isFetch true starts a new request. When two requests for one section
 * overlap, the one whose onPostExecute runs last decides the value.
 */
class ShopFragmentRepo {

    /**
     * Each stream is written only by its matching fetch method. Until that fetch completes once,
     * the stream holds no value.
     */
    private val dataStar = MutableLiveData<List<Shop>>()
    private val dataConcert = MutableLiveData<List<Shop>>()
    private val dataNearbyProduct = MutableLiveData<List<Shop>>()
    private val dataFan = MutableLiveData<List<Shop>>()
    private val dataShopAd = MutableLiveData<List<ShopAd>>()
    /**
     * Holds Star items, not Shop items, and is filled from the follow-stars endpoint.
     */
    private val dataStarOnly = MutableLiveData<List<Star>>()

    /**
     * @param isFetch true 重新从服务器获取数据；false 从缓存提取数据
     * @param isShowStars 当前未使用
     */
    fun getStar(isFetch: Boolean, isShowStars: Boolean): LiveData<List<Shop>> {
        // The returned LiveData is the same object either way. With isFetch true the caller gets
        // it before fetchStar has produced anything, and the list arrives through observation.
        if (isFetch) {
            fetchStar(isShowStars)
        }
        return dataStar
    }

    private fun fetchStar(isShowStars: Boolean) {
        // 本地构造固定的占位列表
        object : AsyncTask<Unit, Unit, List<Shop>>() {
            /**
             * Builds four fixed entries in the order 1, 2, 4, 3. Apart from the leading number,
             * they differ only in the title text on entry 4 and the ad list on entry 3. The result
             * is the same on every call.
             */
            override fun doInBackground(vararg params: Unit?): List<Shop> {
                val shopList: ArrayList<Shop> = ArrayList()
                shopList.add(Shop(1, listOf(), listOf(), "", "", "", "", 0.0, 0.0, FansAid.Companion.AidState.UNSTARTED,
                        "", "", listOf(), 0, 0, "", 0.0, "", "",false,false))
                shopList.add(Shop(2, listOf(), listOf(), "", "", "", "", 0.0, 0.0, FansAid.Companion.AidState.UNSTARTED,
                        "", "", listOf(), 0, 0, "", 0.0, "", "",false,false))
                // The leading 4 paired with a title string follows the same pattern that each
                // product fetch uses for its first element.
                shopList.add(Shop(4, listOf(), listOf(), "音乐会", "", "", "", 0.0, 0.0, FansAid.Companion.AidState.UNSTARTED,
                        "", "", listOf(), 0, 0, "", 0.0, "", "",false,false))

                // Carries three placeholder ShopAd items with ids 1 to 3 and empty text fields.
                shopList.add(Shop(3, listOf(), listOf(ShopAd(1, "", 0, ""), ShopAd(2, "", 0, ""), ShopAd(3, "", 0, "")), "", "", "", "", 0.0, 0.0, FansAid.Companion.AidState.UNSTARTED,
                        "", "", listOf(), 0, 0, "", 0.0, "", "",false,false))

                return shopList
            }

            /**
             * The nullable signature comes from AsyncTask. The let only guards it, because
             * doInBackground always returns a list.
             */
            override fun onPostExecute(result: List<Shop>?) {
                result?.let {
                    dataStar.value = it
                }
            }
        }.execute()
    }

    /**
     * 获取精选演出数据
     * @param isFetch true 重新从服务器获取数据；false 从缓存提取数据
     */
    fun getConcert(isFetch: Boolean): LiveData<List<Shop>> {
        // Same contract as getStar. With isFetch false this only returns whatever the last
        // completed fetchConcert set.
        if (isFetch) {
            fetchConcert()
        }
        return dataConcert
    }

    private fun fetchConcert() {
        // If the service instance is null, the safe calls skip the request entirely and
        // dataConcert is left unchanged.
        val accountService: ProductsService? = MyProductsService.instance
        // Product sections differ only in the fixed arguments to getProductsList (2, 1, 3 here; 1,
        // 1, 4 for nearby; 3, 1, 2 for fan; 4, 1, 3 for ads) and in how each model becomes a Shop.
        accountService?.getProductsList(2, 1, 3)?.enqueue(object : Callback<GetProductsListResponse> {
            override fun onResponse(call: Call<GetProductsListResponse>?, response: Response<GetProductsListResponse>?) {
                // A null response, a null body (which Retrofit returns for non-2xx responses) or
                // success false all end here without touching dataConcert.
                response?.let {
                    it.body()?.let { body ->
                        if (body.success) {
                            // Mapping runs off the main thread. The result is assigned with
                            // setValue in onPostExecute, which AsyncTask runs on the main thread
                            // as LiveData's setValue requires.
                            object : AsyncTask<GetProductsListResponse, Unit, List<Shop>>() {
                                override fun doInBackground(vararg p0: GetProductsListResponse?): List<Shop> {
                                    val shopList: ArrayList<Shop> = ArrayList()
                                    // The title entry is added before any data. If data is null or
                                    // empty, the posted list still holds this one element. If data
                                    // has three non-null models, it holds four.
                                    shopList.add(Shop(4, listOf(), listOf(), "演唱会", "", "", "", 0.0, 0.0, FansAid.Companion.AidState.UNSTARTED,
                                            "", "", listOf(), 0, 0, "", 0.0, "", "",false,false))
                                    // p0[0] is the body passed to execute(body). Null models are
                                    // skipped. Name, introduction and start time fall back to
                                    // empty strings, but picUrl goes through toString(), so a null
                                    // would become the text "null". Price, productId and version
                                    // are copied. The location text is city and venue joined by "
                                    // |  ", so city "A" with no venue yields "A  |  ".
                                    p0[0]?.let { resModel ->
                                        resModel.data?.forEach { model ->
                                            model?.let { resModelModel ->
                                                shopList.add(Shop(5, listOf(), listOf(),
                                                        resModelModel.name
                                                                ?: "", resModelModel.picUrl.toString(), resModelModel.introduction
                                                        ?: "", resModelModel.startTime ?: "", resModelModel.productPrice, 0.0, FansAid.Companion.AidState.UNSTARTED,
                                                        "", "", listOf(), resModelModel.productId, resModelModel.version, "${resModelModel.city ?: ""}  |  ${resModelModel.venue ?: ""}", 0.0, "", "",false,false))
                                            }
                                        }
                                    }
                                    return shopList
                                }

                                /**
                                 * Replaces the whole concert list, header included, rather than
                                 * appending to it.
                                 */
                                override fun onPostExecute(result: List<Shop>?) {
                                    result?.let {
                                        dataConcert.value = it
                                    }
                                }
                            }.execute(body)
                        }
                    }
                }
            }

            // Leaves dataConcert as it was, with no retry and no error value.
            override fun onFailure(call: Call<GetProductsListResponse>?, t: Throwable?) {
            }

        })
    }

    /**
     * 获取周边产品数据
     * @param isFetch true 重新从服务器获取数据；false 从缓存提取数据
     */
    fun getNearbyProduct(isFetch: Boolean): LiveData<List<Shop>> {
        // Same cached-or-fetch contract as the other getters, backed by dataNearbyProduct.
        if (isFetch) {
            fetchNearbyProduct()
        }
        return dataNearbyProduct
    }

    private fun fetchNearbyProduct() {
        val accountService: ProductsService? = MyProductsService.instance
        // Differs from the concert request only in its fixed arguments and in the mapping below.
        accountService?.getProductsList(1, 1, 4)?.enqueue(object : Callback<GetProductsListResponse> {
            override fun onResponse(call: Call<GetProductsListResponse>?, response: Response<GetProductsListResponse>?) {
                response?.let {
                    it.body()?.let { body ->
                        if (body.success) {
                            object : AsyncTask<GetProductsListResponse, Unit, List<Shop>>() {
                                override fun doInBackground(vararg p0: GetProductsListResponse?): List<Shop> {
                                    val shopList: ArrayList<Shop> = ArrayList()
                                    // Title entry first, as in fetchConcert, so an empty result
                                    // still posts one element.
                                    shopList.add(Shop(4, listOf(), listOf(), "周边产品", "", "", "", 0.0, 0.0, FansAid.Companion.AidState.UNSTARTED,
                                            "", "", listOf(), 0, 0, "", 0.0, "", "",false,false))
                                    // Nearby items keep name and picUrl, with picUrl defaulting to
                                    // an empty string here. Introduction, start time and location
                                    // stay empty, and only price, productId and version come from
                                    // the model.
                                    p0[0]?.let { resModel ->
                                        resModel.data?.forEach { model ->
                                            model?.let { resModelModel ->
                                                shopList.add(Shop(6, listOf(), listOf(),
                                                        resModelModel.name ?: "", resModelModel.picUrl ?: "", "", ""
                                                        , resModelModel.productPrice, 0.0, FansAid.Companion.AidState.UNSTARTED,
                                                        "", "", listOf(), resModelModel.productId, resModelModel.version, "", 0.0, "", "",false,false))
                                            }
                                        }
                                    }
                                    return shopList
                                }

                                override fun onPostExecute(result: List<Shop>?) {
                                    result?.let {
                                        dataNearbyProduct.value = it
                                    }
                                }
                            }.execute(body)
                        }
                    }
                }
            }

            // Network failure leaves dataNearbyProduct unchanged.
            override fun onFailure(call: Call<GetProductsListResponse>?, t: Throwable?) {
            }

        })
    }

    /**
     * 获取粉丝应援数据
     * @param isFetch true 重新从服务器获取数据；false 从缓存提取数据
     */
    fun getFan(isFetch: Boolean): LiveData<List<Shop>> {
        // Same contract, backed by dataFan.
        if (isFetch) {
            fetchFan()
        }
        return dataFan
    }

    private fun fetchFan() {
        val accountService: ProductsService? = MyProductsService.instance
        // The response is mapped into aid-style Shop entries that carry progress and status.
        accountService?.getProductsList(3, 1, 2)?.enqueue(object : Callback<GetProductsListResponse> {
            override fun onResponse(call: Call<GetProductsListResponse>?, response: Response<GetProductsListResponse>?) {
                response?.let {
                    it.body()?.let { body ->
                        if (body.success) {
                            object : AsyncTask<GetProductsListResponse, Unit, List<Shop>>() {
                                override fun doInBackground(vararg p0: GetProductsListResponse?): List<Shop> {
                                    val shopList: ArrayList<Shop> = ArrayList()
                                    // Title entry first again, so a response with null data still
                                    // posts a one-element list.
                                    shopList.add(Shop(4, listOf(), listOf(), "粉丝应援", "", "", "", 0.0, 0.0, FansAid.Companion.AidState.UNSTARTED,
                                            "", "", listOf(), 0, 0, "", 0.0, "", "",false,false))
                                    // Besides price, each item takes percentage, aidTotal and
                                    // saleEndTime (empty when null). The time field is always the
                                    // fixed text "10:30". The webmaster fields become image URL
                                    // and nickname (empty when missing) and a VIP flag (false when
                                    // missing). The last flag is true only when webmasterInfo
                                    // exists and its shopId equals -1, so a null webmasterInfo
                                    // gives false.
                                    p0[0]?.let { resModel ->
                                        resModel.data?.forEach { model ->
                                            model?.let { resModelModel ->
                                                shopList.add(Shop(7, listOf(), listOf(),
                                                        resModelModel.name
                                                                ?: "", resModelModel.picUrl.toString(), "", ""
                                                        , resModelModel.productPrice, resModelModel.percentage, when (resModelModel.aidStatus) {
                                                    // aidStatus 0 maps to IN_PROGRESS and 1 to FINISHED.
                                                    // Any other value, for example 2, falls through to
                                                    // UNSTARTED.
                                                    0 -> {
                                                        FansAid.Companion.AidState.IN_PROGRESS
                                                    }
                                                    1 -> {
                                                        FansAid.Companion.AidState.FINISHED
                                                    }
                                                    else -> {
                                                        FansAid.Companion.AidState.UNSTARTED
                                                    }
                                                },
                                                        resModelModel.saleEndTime
                                                                ?: "", "10:30", listOf(), resModelModel.productId, resModelModel.version, "", resModelModel.aidTotal, resModelModel.webmasterInfo?.userUrl
                                                        ?: "", resModelModel.webmasterInfo?.nickName
                                                        ?: "",resModelModel.webmasterInfo?.isVip?:false,resModelModel.webmasterInfo?.shopId==-1))
                                            }
                                        }
                                    }
                                    return shopList
                                }

                                /**
                                 * Replaces the whole fan list in one assignment.
                                 */
                                override fun onPostExecute(result: List<Shop>?) {
                                    result?.let {
                                        dataFan.value = it
                                    }
                                }
                            }.execute(body)
                        }
                    }
                }
            }

            // Failure leaves dataFan unchanged.
            override fun onFailure(call: Call<GetProductsListResponse>?, t: Throwable?) {
            }

        })
    }


    /**
     * Returns ShopAd items rather than Shop entries, and its list has no title entry.
     */
    fun getShopAd(isFetch: Boolean): LiveData<List<ShopAd>> {
        if (isFetch) {
            fetchShopAd()
        }
        return dataShopAd
    }

    private fun fetchShopAd() {
        val accountService: ProductsService? = MyProductsService.instance
        // Uses the same products endpoint as the other product sections, with its own fixed
        // arguments.
        accountService?.getProductsList(4, 1, 3)?.enqueue(object : Callback<GetProductsListResponse> {
            override fun onResponse(call: Call<GetProductsListResponse>?, response: Response<GetProductsListResponse>?) {
                response?.let {
                    it.body()?.let { body ->
                        if (body.success) {
                            // Unlike the product fetches, a null data list posts nothing, so
                            // dataShopAd keeps its old value instead of receiving an empty list.
                            body.data?.let { d ->
                                object : AsyncTask<List<GetProductsListModel?>, Unit, List<ShopAd>>() {
                                    override fun doInBackground(vararg p0: List<GetProductsListModel?>): List<ShopAd> {
                                        val list = ArrayList<ShopAd>()
                                        p0[0]?.let { model ->
                                            model.forEach {
                                                // Null models are skipped. Each ad takes productId,
                                                // picUrl through toString(), version, and name or an
                                                // empty string.
                                                it?.let { md ->
                                                    list.add(ShopAd(md.productId, md.picUrl.toString(), md.version, md.name ?: ""))
                                                }
                                            }
                                        }
                                        return list
                                    }

                                    // An empty data list still posts an empty ad list here.
                                    override fun onPostExecute(result: List<ShopAd>?) {
                                        result?.let {
                                            dataShopAd.value = it
                                        }
                                    }
                                }.execute(d)
                            }
                        }
                    }
                }
            }

            // Failure leaves dataShopAd unchanged.
            override fun onFailure(call: Call<GetProductsListResponse>?, t: Throwable?) {
            }

        })
    }


    /* 获取仅有明星列表 */
    /**
     * @param isFetch true 重新从服务器获取数据；false 从缓存提取数据
     */
    fun getStarOnly(isFetch: Boolean, userId: Int): LiveData<List<Star>> {
        // userId is used only when fetching. A call with isFetch false returns the list for
        // whichever user was fetched last, whatever userId is passed now.
        if (isFetch) {
            fetchStarOnly(userId)
        }
        return dataStarOnly
    }

    private fun fetchStarOnly(userId: Int) {
        // Uses the fan service, not the products service. A null instance skips the request.
        val accountService: FanService? = MyFanService.getInstance()
        // The arguments after userId are fixed at 1, 10 and an empty string for every call.
        accountService?.getFollowStars(userId, 1, 10, "")?.enqueue(object : Callback<GetFollowStarsResponse> {
            override fun onResponse(call: Call<GetFollowStarsResponse>?, response: Response<GetFollowStarsResponse>?) {
                response?.let {
                    it.body()?.let { body ->
                        if (body.success) {
                            // A null data list posts nothing, leaving dataStarOnly unchanged.
                            body.data?.let { d ->
                                object : AsyncTask<List<GetFollowStarsModel?>, Unit, List<Star>>() {
                                    override fun doInBackground(vararg p0: List<GetFollowStarsModel?>): List<Star> {
                                        val list = ArrayList<Star>()
                                        p0[0]?.let { model ->
                                            model.forEach {
                                                // Null models are skipped. Each Star takes starId,
                                                // picUrl or an empty string, and starName or an
                                                // empty string, and both boolean flags start as
                                                // false.
                                                it?.let { md ->
                                                    list.add(Star(md.starId, md.picUrl ?: "", false, md.starName ?: "", false))
                                                }
                                            }
                                        }
                                        return list
                                    }

                                    // Replaces the whole star list with the newly mapped one.
                                    override fun onPostExecute(result: List<Star>?) {
                                        result?.let {
                                            dataStarOnly.value = it
                                        }
                                    }
                                }.execute(d)
                            }
                        }
                    }
                }
            }

            // Failure leaves dataStarOnly unchanged.
            override fun onFailure(call: Call<GetFollowStarsResponse>?, t: Throwable?) {
            }

        })
    }

}
