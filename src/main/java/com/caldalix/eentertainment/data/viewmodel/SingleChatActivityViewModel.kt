/*
 * Gives a one-to-one chat screen the user's profile info and picture upload, each forwarded to a
 * repository. The profile repository is created lazily on the first getPersonalInfo call, and the
 * upload repository as soon as the view model is built.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class SingleChatActivityViewModel : ViewModel() {

    private val personalCenterFragmentRepo by lazy {
        PersonalCenterFragmentRepo()
    }
    private val webmasterUploadDocActivityRepo = WebmasterUploadDocActivityRepo()

    fun getPersonalInfo(isFetch: Boolean, userId: Int): LiveData<GetUserInfoResponse> {
        return personalCenterFragmentRepo.getPersonalInfo(isFetch, userId)
    }

    /**
     * The file is nullable here but has no default, so callers must pass it explicitly, even when
     * it is null.
     */
    fun uploadPicture(isFetch: Boolean, file: File?): LiveData<UploadPictureResponse> {
        return webmasterUploadDocActivityRepo.uploadPicture(isFetch, file)
    }
}
