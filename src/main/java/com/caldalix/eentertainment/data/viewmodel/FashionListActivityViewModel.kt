/*
 * Feeds a fashion list screen three LiveData streams, one banner item and two lists, all drawn by
 * userId from one FashionListActivityRepo built with the view model.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Fashion
import com.caldalix.eentertainment.data.repo.FashionListActivityRepo

class FashionListActivityViewModel:ViewModel() {
    private val repo = FashionListActivityRepo()
    //获取轮播图片
    fun getBanners(isFetch:Boolean,userId:Int): LiveData<Fashion> {
        return repo.getBanners(isFetch,userId)
    }
    //获取图片
    fun getImages(isFetch:Boolean,userId:Int): LiveData<List<Fashion>> {
        return repo.getImages(isFetch,userId)
    }
    //获取资讯
    fun getSpecialTopic(isFetch:Boolean,userId: Int): LiveData<List<Fashion>> {
        return repo.getSpecialTopic(isFetch,userId)
    }
}
