/*
 * Forwards product submission and picture upload to two repositories, each created on first use
 * and kept in a nullable field for later calls.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.AddProductActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class AddProductActivityViewModel:ViewModel() {
    private var repo:AddProductActivityRepo? = null
    /**
     * Every argument after isFetch defaults to an empty string or zero. The arguments reach the
     * repository in declared order, so saleEndTime is passed before saleStartTime.
     */
    fun submit(isFetch:Boolean,userId:Int = 0,picUrl:String = "",name:String = "",type:Int = 0,weight:Double = 0.00,productPrice:Double = 0.00,productIntroduction:String = "",contentImges:String = "",detail:String = "",saleEndTime:String = "",saleStartTime:String = ""):LiveData<BaseResponse>{
        if (repo == null){
            repo = AddProductActivityRepo()
        }
        return repo?.submit(isFetch, userId,picUrl,name, type, weight, productPrice, productIntroduction,contentImges,detail,saleEndTime,saleStartTime)!!
    }
    private var webmasterUploadDocActivityRepo:WebmasterUploadDocActivityRepo? = null
    /**
     * file defaults to null and is passed unchanged to the upload repository.
     */
    fun uploadPicture(isFetch:Boolean,file: File? = null):LiveData<UploadPictureResponse>{
        if (webmasterUploadDocActivityRepo == null){
            webmasterUploadDocActivityRepo = WebmasterUploadDocActivityRepo()
        }
        return webmasterUploadDocActivityRepo?.uploadPicture(isFetch,file)!!
    }
}
