/*
 * Backs a settings screen. Profile and privacy changes, web master logout and the VIP check go
 * through one repository created with the view model, while picture upload uses a second
 * repository created on first need. Each method returns the repository's LiveData unchanged, so
 * observers see whatever that repository emits.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.LogoutWebMasterResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.SettingActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class SettingActivityViewModel : ViewModel() {

    private var repo = SettingActivityRepo()
    /**
     * Stays null until uploadPicture first runs; no other method uses it.
     */
    private var webmasterUploadDocActivityRepo: WebmasterUploadDocActivityRepo? = null

    fun changeAvatar(isFetch: Boolean, userId: Int, userUrl: String): LiveData<BaseResponse> {
        return repo.changeAvatar(isFetch, userId, userUrl)
    }

    /**
     * The file defaults to null and is forwarded as is; handling of a null file is left to the
     * repository.
     */
    fun uploadPicture(isFetch: Boolean, file: File? = null): LiveData<UploadPictureResponse> {
        if (webmasterUploadDocActivityRepo == null) {
            webmasterUploadDocActivityRepo = WebmasterUploadDocActivityRepo()
        }
        return webmasterUploadDocActivityRepo!!.uploadPicture(isFetch, file)
    }

    /**
     * isShowFollowStars is an Int flag passed through unchanged; no range check is done here.
     */
    fun changeShowStars(isFetch: Boolean, userId: Int, isShowFollowStars: Int): LiveData<BaseResponse> {
        return repo.changeShowStars(isFetch, userId, isShowFollowStars)
    }

    /**
     * isShowGroupChat is forwarded the same way, with no validation.
     */
    fun changeGroupChat(isFetch: Boolean, userId: Int, isShowGroupChat: Int): LiveData<BaseResponse> {
        return repo.changeGroupChat(isFetch, userId, isShowGroupChat)
    }

    fun logoutWebMaster(isFetch: Boolean, userId: Int): LiveData<LogoutWebMasterResponse> {
        return repo.logoutWebMaster(isFetch, userId)
    }

    /**
     * Unlike the other calls, this yields a plain Boolean rather than a response object.
     */
    fun isVip(isFetch: Boolean, userId: Int): LiveData<Boolean> {
        return repo.isVip(isFetch, userId)
    }
}
