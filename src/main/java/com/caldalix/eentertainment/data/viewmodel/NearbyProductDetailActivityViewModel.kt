/*
 * Backs a nearby-product detail screen. The product detail and cart additions come from
 * ConcertDetailActivityRepo. Product attributes, star follow state and the cart count come from
 * NearbyProductDetailActivityRepo. News comes from a MediaTabbedFragmentRepo that is created only
 * when getNews is first called.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddToShoppingCartResponse
import com.caldalix.eentertainment.data.repo.ConcertDetailActivityRepo
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo
import com.caldalix.eentertainment.data.repo.NearbyProductDetailActivityRepo

class NearbyProductDetailActivityViewModel : ViewModel() {
    /**
     * Both of these repositories are built when the ViewModel is constructed.
     */
    private val concertDetailActivityRepo = ConcertDetailActivityRepo()
    private val repo = NearbyProductDetailActivityRepo()

    /**
     * The product detail is loaded through getConcertDetail, with productId passed as its product
     * argument. Any omitted id or version is sent as 0.
     */
    fun getNearbyProductDetail(isFetch: Boolean, productId: Int = 0, userId: Int = 0, version: Int = 0) = concertDetailActivityRepo.getConcertDetail(isFetch, productId, userId, version)

    //添加到购物车
    fun addToCart(isFetch: Boolean, productId: Int = 0, version: Int = 0, count: Int = 0, userId: Int = 0, standard: String = ""): LiveData<AddToShoppingCartResponse> {
        // The returned LiveData comes from ConcertDetailActivityRepo, not from repo. An omitted
        // count is sent as 0.
        return concertDetailActivityRepo.addToCart(isFetch, productId, version, count, userId, standard)
    }

    //根据商品id获取商品属性
    fun getProductType(isFetch: Boolean, productId: Int = 0, version: Int = 0) = repo.getProductType(isFetch, productId, version)

    //获取明星新闻
    private val mediaTabbedFragmentRepo by lazy {
        // This repository is created on the first getNews call.
        MediaTabbedFragmentRepo()
    }

    /**
     * sectionName is an Int and is forwarded as-is.
     */
    fun getNews(isFetch: Boolean, sectionName: Int, page: Int, pageSize: Int, userId: Int) = mediaTabbedFragmentRepo.getNews(isFetch, sectionName, page, pageSize, userId)

    /**
     * followStar and unfollowStar take the same arguments and differ only in which repo method
     * they call.
     */
    fun followStar(isFetch: Boolean, starId: Int, userId: Int) = repo.followStar(isFetch, starId, userId)

    fun unfollowStar(isFetch: Boolean, starId: Int, userId: Int) = repo.unfollowStar(isFetch, starId, userId)

    //获取购物车数量
    fun getCartNum(isFetch: Boolean, userId: Int) = repo.getCartNum(isFetch, userId)

}
