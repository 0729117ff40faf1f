/*
 * Uploads one image file as a multipart form part and publishes the server's UploadPictureResponse
 * through a single LiveData. uploadPicture() starts the upload only when isFetch is true. It
 * always returns the same instance, so successive uploads replace each other's results for the
 * same observer.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.MyMineService
import com.caldalix.eentertainment.data.net.UploadPictureResponse

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebmasterUploadDocActivityRepo {
    private val dataPicture = MutableLiveData<UploadPictureResponse>()

    fun uploadPicture(isFetch: Boolean, file: File?): LiveData<UploadPictureResponse> {
        if (isFetch) {
            fetchPicture(file)
        }
        return dataPicture
    }

    private fun fetchPicture(file: File?) {
        // A null file makes no request, so observers see no new value and no error.
        if (file == null) {
            return
        }
        //创建RequestBody
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)

        //用RequestBody封装file参数
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)

        val call = MyMineService.getInstance()?.uploadPicture(part)
        call?.enqueue(object : Callback<UploadPictureResponse> {
            override fun onResponse(call: Call<UploadPictureResponse>?, response: Response<UploadPictureResponse>?) {
                // Any non-null body is published; a failed upload reported inside the body still
                // reaches observers.
                if (response == null || response.body() == null) {
                    return
                }
                dataPicture.value = response.body()
            }

            override fun onFailure(call: Call<UploadPictureResponse>?, t: Throwable?) {
            }

        })
    }
}
