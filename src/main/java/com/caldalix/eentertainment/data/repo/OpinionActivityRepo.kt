/*
 * Submits user feedback and fetches a phone number through the feedback service, each result held
 * in its own LiveData. Both public methods enqueue a request only when isFetch is true and return
 * their holder at once. A failed call or a null body publishes nothing.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetPhoneNumResponse
import com.caldalix.eentertainment.data.net.MyFeedbackService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OpinionActivityRepo {

    private val dataSubmit = MutableLiveData<BaseResponse>()
    /**
     * Holds only the phone number string, not the response, so observers cannot tell a failed
     * lookup from one still pending.
     */
    private val dataCustomerService = MutableLiveData<String>()

    fun submit(isFetch: Boolean, userId: Int, content: String): LiveData<BaseResponse> {
        if (isFetch) {
            fetchSubmit(userId, content)
        }
        return dataSubmit
    }

    private fun fetchSubmit(userId: Int, content: String) {
        MyFeedbackService.instance?.addFeedBack(userId, content)
            ?.enqueue(object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // The reply is published whatever its success flag says, so observers must
                    // check it themselves.
                    response.body()?.let {
                        dataSubmit.value = it
                    }
                }

            })
    }

    fun getCustomerService(isFetch: Boolean): LiveData<String> {
        if (isFetch) {
            fetchCustomerService()
        }
        return dataCustomerService
    }

    private fun fetchCustomerService() {
        MyFeedbackService.instance?.getPhoneNum()
            ?.enqueue(object : Callback<GetPhoneNumResponse> {
                override fun onFailure(call: Call<GetPhoneNumResponse>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<GetPhoneNumResponse>,
                    response: Response<GetPhoneNumResponse>
                ) {
                    response.body()?.let {
                        // A reply with success false is dropped, leaving any number fetched
                        // earlier in place.
                        if (it.success) {
                            dataCustomerService.value = it.phoneNum
                        }
                    }
                }
            })
    }

}
