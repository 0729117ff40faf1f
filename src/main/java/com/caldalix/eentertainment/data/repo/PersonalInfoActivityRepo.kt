/*
 * Sends a user's edited profile fields to the server and exposes the server's reply through one
 * LiveData that the caller observes.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyMineService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PersonalInfoActivityRepo {
    private val dataSubmit = MutableLiveData<BaseResponse>()

    /**
     * With isFetch false nothing is sent and the last reply, if any, is returned. The same holder
     * is returned every time, so each submission's reply reaches an existing observer.
     */
    fun submit(isFetch: Boolean,userId: Int,nickName:String,synopsis:String,sex:Int,birthDate:String,backgroundUrl:String): LiveData<BaseResponse> {
        if (isFetch){
            fetchSubmit(userId,nickName,synopsis,sex,birthDate,backgroundUrl)
        }
        return dataSubmit
    }

    private fun fetchSubmit(userId: Int,nickName:String,synopsis:String,sex:Int,birthDate:String,backgroundUrl:String){
        MyMineService.getInstance()?.updateUserInfoPersonalInfo(userId,nickName,synopsis,sex,birthDate,backgroundUrl)
                ?.enqueue(object : Callback<BaseResponse>{
                    override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
                    }

                    // Only a non-null body is published. A failed request or an empty body leaves
                    // the previous reply, so observers see no change.
                    override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                        response?.body()?.let {
                            dataSubmit.value = it
                        }
                    }
                })
    }
}
