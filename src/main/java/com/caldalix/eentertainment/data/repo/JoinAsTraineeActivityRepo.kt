/*
 * Sends a trainee application and uploads one video file over Retrofit, and exposes each result
 * through a LiveData owned by this repo instance. Each public method takes an isFetch flag. When
 * the flag is true, the method enqueues the network call. In every case it returns the same
 * MutableLiveData, so callers can observe again without sending a new request. A reply that has a
 * body is posted from the Retrofit callback. A failure or a reply without a body leaves the last
 * value in place. The application and upload streams share no state.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyMineService
import com.caldalix.eentertainment.data.net.MyTraineeService
import com.caldalix.eentertainment.data.net.UploadPictureResponse

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 申请成为[com.caldalix.eentertainment.ui.mime.joinAsTrainee.JoinAsTraineeActivity]的仓库
 */
class JoinAsTraineeActivityRepo {

    /**
     * Holds the latest application reply. Every join call returns this same instance, so existing
     * observers also receive the replies to later requests.
     */
    private val dataJoin = MutableLiveData<BaseResponse>()

    fun join(
        isFetch: Boolean,
        userId: Int,
        sex: Int,
        name: String,
        birthday: String,
        bodyWeight: Double,
        bodyHeight: Double,
        idol: String,
        hobby: String,
        phoneNum: String,
        email: String,
        specialty: String,
        imgeUrl: String,
        videoUrl: String,
        zuoCeUrl: String,
        youCeUrl: String
    ): LiveData<BaseResponse> {

        // With isFetch false, no request is sent and only the cached LiveData comes back, which
        // stays empty until a reply has arrived.
        if (isFetch)
            fetchJoin(
                userId,
                sex,
                name,
                birthday,
                bodyWeight,
                bodyHeight,
                idol,
                hobby,
                phoneNum,
                email,
                specialty,
                imgeUrl,
                videoUrl,
                zuoCeUrl,
                youCeUrl
            )
        return dataJoin
    }

    private fun fetchJoin(
        userId: Int,
        sex: Int,
        name: String,
        birthday: String,
        bodyWeight: Double,
        bodyHeight: Double,
        idol: String,
        hobby: String,
        phoneNum: String,
        email: String,
        specialty: String,
        imgeUrl: String,
        videoUrl: String,
        zuoCeUrl: String,
        youCeUrl: String
    ) {

        // Either getInstance() or addTrainee can yield null. In that case the safe calls skip the
        // request silently and dataJoin never changes.
        MyTraineeService.getInstance()?.addTrainee(
            userId,
            sex,
            name,
            birthday,
            bodyWeight,
            bodyHeight,
            idol,
            hobby,
            phoneNum,
            email,
            specialty,
            imgeUrl,
            videoUrl,
            zuoCeUrl,
            youCeUrl
        )?.enqueue(object : Callback<BaseResponse> {
            override fun onResponse(
                call: Call<BaseResponse>?,
                response: Response<BaseResponse>?
            ) {
                // Only a reply with a parsed body is posted. Setting value directly relies on
                // Retrofit's Android default of delivering callbacks on the main thread.
                response?.body()?.apply {
                    dataJoin.value = this
                }
            }

            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

            }

        })
    }

    /**
     * Holds the latest upload reply, separate from dataJoin.
     */
    private val dataVideo = MutableLiveData<UploadPictureResponse>()

    fun uploadVideo(isFetch: Boolean, file: File?): LiveData<UploadPictureResponse> {

        if (isFetch)
            fetchVideo(file)
        return dataVideo
    }

    /**
     * A null file turns the whole upload into a no-op, so dataVideo keeps any earlier value.
     */
    private fun fetchVideo(file: File?) {
        file?.let {
            // The whole file becomes the part body. Its own name is used as the part's filename,
            // so /sdcard/clip.mp4 is sent as clip.mp4.
            val requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), it)
            // MultipartBody.Part  和后端约定好Key，这里的partName是用file
            val body = MultipartBody.Part.createFormData("file", it.name, requestFile)
            // The video goes through MyMineService.uploadPicture, which is why the reply type is
            // UploadPictureResponse.
            MyMineService.getInstance()?.uploadPicture(body)
                ?.enqueue(object : Callback<UploadPictureResponse> {
                    override fun onResponse(
                        call: Call<UploadPictureResponse>?,
                        response: Response<UploadPictureResponse>?
                    ) {
                        response?.body()?.apply {
                            dataVideo.value = this
                        }
                    }

                    override fun onFailure(call: Call<UploadPictureResponse>?, t: Throwable?) {

                    }
                })
        }

    }
}
