/*
 * Lets the personal info screen save profile fields and upload a picture, returning each result as
 * LiveData from a repo. Profile submission uses a PersonalInfoActivityRepo made on the first
 * submit, and uploads use a WebmasterUploadDocActivityRepo built with the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.PersonalInfoActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class PersonalInfoActivityViewModel : ViewModel() {

    private var repo: PersonalInfoActivityRepo? = null

    private val webmasterUploadDocActivityRepo = WebmasterUploadDocActivityRepo()

    fun submit(
        isFetch: Boolean, userId: Int, nickName: String,
        synopsis: String, sex: Int, birthDate: String, backgroundUrl: String
    ): LiveData<BaseResponse> {
        if (repo == null) {
            repo = PersonalInfoActivityRepo()
        }
        return repo!!.submit(isFetch, userId, nickName, synopsis, sex, birthDate, backgroundUrl)
    }

    /**
     * The file may be null and is handed to the repo as is, because this method adds no check of
     * its own.
     */
    fun uploadPicture(isFetch: Boolean, file: File?): LiveData<UploadPictureResponse> {
        return webmasterUploadDocActivityRepo.uploadPicture(isFetch, file)
    }
}
