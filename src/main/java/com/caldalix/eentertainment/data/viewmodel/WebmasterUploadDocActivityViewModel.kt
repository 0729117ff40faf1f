/*
 * Forwards a picture upload to a repository that is created on first use, and returns its LiveData
 * result. The file may be null and is passed on as is.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class WebmasterUploadDocActivityViewModel : ViewModel() {

    private var repo: WebmasterUploadDocActivityRepo? = null

    fun uploadPicture(
        isFetch: Boolean,
        file: File? = null
    ): LiveData<UploadPictureResponse> {
        if (repo == null) {
            repo = WebmasterUploadDocActivityRepo()
        }
        return repo!!.uploadPicture(isFetch, file)
    }
}
