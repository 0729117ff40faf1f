/*
 * Handles phone-number login. It first asks MyLoginService to send an SMS verification code, then
 * logs in with the number and that code. Each result is published in its own LiveData. Both public
 * methods enqueue their call only when isFetch is true, and otherwise just return the existing
 * LiveData. The two streams share no state, so the caller must pass the received code to
 * loginByCode.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.MyLoginService
import com.caldalix.eentertainment.data.net.QuickLoginResponse
import com.caldalix.eentertainment.data.net.SendMessageResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 验证码登录的业务仓库类
 */
class LoginByCodeActivityRepo {

    /**
     * Kept for the life of this repo. A newly active observer therefore receives the last login
     * result at once.
     */
    private val dataLogin = MutableLiveData<QuickLoginResponse>()

    fun loginByCode(
        isFetch: Boolean,
        telenumber: String,
        code: String
    ): LiveData<QuickLoginResponse> {
        if (isFetch)
            fetchLogin(telenumber, code)
        return dataLogin
    }

    private fun fetchLogin(telenumber: String, code: String) {
        // If MyLoginService.instance is null, nothing is sent and dataLogin keeps its earlier
        // value.
        MyLoginService.instance?.quickLogin(telenumber, code)
            ?.enqueue(object : Callback<QuickLoginResponse> {
                override fun onResponse(
                    call: Call<QuickLoginResponse>?,
                    response: Response<QuickLoginResponse>?
                ) {
                    // Error replies have no body and are not posted; network failures post null
                    // from onFailure.
                    response?.body()?.apply {
                        dataLogin.value = this
                    }
                }

                override fun onFailure(call: Call<QuickLoginResponse>?, t: Throwable?) {
                    dataLogin.value = null
                }
            })
    }

    /**
     * Latest send-code reply. Unlike dataLogin, it is left unchanged when the request fails.
     */
    private val dataCode = MutableLiveData<SendMessageResponse>()

    /**
     * 发送手机验证码
     */
    fun getCode(
        isFetch: Boolean,
        telenumber: String,
        type: Int
    ): LiveData<SendMessageResponse> {
        if (isFetch)
            fetchCode(telenumber, type)
        return dataCode
    }

    private fun fetchCode(telenumber: String, type: Int) {
        // telenumber and type are forwarded unchanged. A null service instance means no SMS is
        // requested and dataCode does not change.
        MyLoginService.instance?.sendMessage(telenumber, type)
            ?.enqueue(object : Callback<SendMessageResponse> {
                override fun onResponse(
                    call: Call<SendMessageResponse>?,
                    response: Response<SendMessageResponse>?
                ) {
                    response?.body()?.apply {
                        dataCode.value = this
                    }
                }

                override fun onFailure(call: Call<SendMessageResponse>?, t: Throwable?) {
                }
            })
    }

}
