/*
 * Gives the nearby-product list its pages by delegating to a repository created on the first
 * request.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.NearbyProductListActivityRepo

class NearbyProductListActivityViewModel : ViewModel() {

    private var repo: NearbyProductListActivityRepo? = null

    /**
     * Omitted page and pageSize values are sent as 0. repo is created once and reused on later
     * calls.
     */
    fun getNearbyProduct(isFetch:Boolean,page:Int=0,pageSize:Int=0)=

            if(repo!=null){
                repo!!.getNearbyProduct(isFetch,page,pageSize)
            }else{
                repo= NearbyProductListActivityRepo()
                repo!!.getNearbyProduct(isFetch,page,pageSize)
            }
}
