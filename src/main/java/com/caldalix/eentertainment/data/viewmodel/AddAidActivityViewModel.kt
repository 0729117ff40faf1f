/*
 * Groups three repositories behind one ViewModel: product submission, picture upload and gift
 * lookup. Each repository field starts null, is created on the first call to its method and is
 * then reused. Because a ViewModel outlives configuration changes, the same repositories serve the
 * screen across them. Every method returns whatever LiveData its repository gives back.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.PickGift
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.AddProductActivityRepo
import com.caldalix.eentertainment.data.repo.PickGiftActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class AddAidActivityViewModel:ViewModel() {
    private var addProductActivityRepo:AddProductActivityRepo? = null
    /**
     * Every argument but isFetch has a default, so submit(false) alone is a valid call that
     * forwards empty strings and zeros.
     */
    fun submit(isFetch:Boolean,userId:Int = 0,picUrl:String = "",name:String = "",type:Int = 0,weight:Double = 0.00,productPrice:Double = 0.00,productIntroduction:String = "",contentImges:String = "",detail:String = "",saleEndTime:String = "",saleStartTime:String = ""):LiveData<BaseResponse>{
        if (addProductActivityRepo == null){
            addProductActivityRepo = AddProductActivityRepo()
        }
        // The !! follows a safe call on a field assigned just above, so it only throws if the
        // repository's submit returns null.
        return addProductActivityRepo?.submit(isFetch,userId,picUrl,name,type,weight,productPrice,productIntroduction,contentImges,detail,saleEndTime,saleStartTime)!!
    }
    private var webmasterUploadDocActivityRepo:WebmasterUploadDocActivityRepo? = null
    fun uploadPicture(isFetch:Boolean,file: File? = null):LiveData<UploadPictureResponse>{
        if (webmasterUploadDocActivityRepo == null){
            webmasterUploadDocActivityRepo = WebmasterUploadDocActivityRepo()
        }
        return webmasterUploadDocActivityRepo?.uploadPicture(isFetch,file)!!
    }
    private var repo:PickGiftActivityRepo? = null
    fun getGift(isFetch: Boolean):LiveData<List<PickGift>>{
        if (repo == null){
            repo = PickGiftActivityRepo()
        }
        return repo?.getGift(isFetch)!!
    }
}
