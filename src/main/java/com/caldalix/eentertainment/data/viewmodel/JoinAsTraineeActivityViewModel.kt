/*
 * Backs the trainee application screen. Form submission and video upload go through
 * JoinAsTraineeActivityRepo, while picture upload reuses WebmasterUploadDocActivityRepo. Both
 * repos are created lazily, so a screen that only uploads pictures never builds the join repo.
 * Each method returns the repo's LiveData without transforming it.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.JoinAsTraineeActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class JoinAsTraineeActivityViewModel : ViewModel() {

    private val repo by lazy { JoinAsTraineeActivityRepo() }

    private val webmasterUploadDocActivityRepo by lazy {
        WebmasterUploadDocActivityRepo()
    }

    /**
     * All sixteen arguments are passed to repo.join in declaration order. Adding or reordering a
     * field here needs the matching change in the repo call, because several neighbouring
     * parameters share a type and a swap would still compile.
     */
    fun join(
        isFetch: Boolean, userId: Int, sex: Int, name: String, birthday: String,
        bodyWeight: Double, bodyHeight: Double, idol: String, hobby: String, phoneNum: String,
        email: String, specialty: String, imgeUrl: String, videoUrl: String, zuoCeUrl: String, youCeUrl: String
    ): LiveData<BaseResponse> {

        return repo.join(
            isFetch, userId, sex, name, birthday, bodyWeight, bodyHeight, idol, hobby, phoneNum,
            email, specialty, imgeUrl, videoUrl, zuoCeUrl, youCeUrl
        )

    }

    fun uploadPicture(isFetch: Boolean, file: File?): LiveData<UploadPictureResponse> {

        return webmasterUploadDocActivityRepo.uploadPicture(isFetch, file)

    }

    fun uploadVideo(isFetch: Boolean, file: File?): LiveData<UploadPictureResponse> {

        return repo.uploadVideo(isFetch, file)

    }
}
