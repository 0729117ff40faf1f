/*
 * Supplies the shop tab's sections (stars, concerts, nearby products, fans, ads, star list) and a
 * banner. All section calls share one ShopFragmentRepo, which is created by whichever call runs
 * first. The banner comes from Splash2ActivityRepo, created separately on its first use. Both
 * instances are kept for the view model's life, so calls in any order reuse them.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Shop
import com.caldalix.eentertainment.data.ShopAd
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.repo.ShopFragmentRepo
import com.caldalix.eentertainment.data.repo.Splash2ActivityRepo

class ShopFragmentViewModel : ViewModel() {

    /**
     * Null until any section getter runs; each getter repeats the same null check, so none depends
     * on another having run first.
     */
    private var repo: ShopFragmentRepo? = null
    private var splash2ActivityRepo: Splash2ActivityRepo? = null


    /**
     * isShowStars is passed through; this view model does not act on it.
     */
    fun getStar(isFetch: Boolean, isShowStars: Boolean): LiveData<List<Shop>> {
        if (repo == null) {
            repo = ShopFragmentRepo()
        }
        return repo!!.getStar(isFetch, isShowStars)
    }

    fun getConcert(isFetch: Boolean): LiveData<List<Shop>> {
        if (repo == null) {
            repo = ShopFragmentRepo()
        }
        return repo!!.getConcert(isFetch)
    }

    fun getNearbyProduct(isFetch: Boolean): LiveData<List<Shop>> {
        if (repo == null) {
            repo = ShopFragmentRepo()
        }
        return repo!!.getNearbyProduct(isFetch)
    }

    fun getFan(isFetch: Boolean): LiveData<List<Shop>> {
        if (repo == null) {
            repo = ShopFragmentRepo()
        }
        return repo!!.getFan(isFetch)
    }

    fun getShopAd(isFetch: Boolean): LiveData<List<ShopAd>> {
        if (repo == null) {
            repo = ShopFragmentRepo()
        }
        return repo!!.getShopAd(isFetch)
    }

    /**
     * Returns Star entries rather than Shop entries, requested for the given userId.
     */
    fun getStarOnly(isFetch: Boolean, userId: Int): LiveData<List<Star>> {
        if (repo == null) {
            repo = ShopFragmentRepo()
        }
        return repo!!.getStarOnly(isFetch, userId)
    }

    /**
     * Same banner request as the splash screen's; userId, addName, page and pageSize pass through
     * untouched.
     */
    fun getBanner(isFetch: Boolean, userId: Int, addName: Int, page: Int, pageSize: Int): LiveData<GetAdsForAppResponse> {
        if (splash2ActivityRepo == null) {
            splash2ActivityRepo = Splash2ActivityRepo()
        }
        return splash2ActivityRepo!!.getBanner(isFetch, userId, addName, page, pageSize)
    }
}
