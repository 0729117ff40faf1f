/*
 * Runs the network steps of third-party login: trading a Weixin code for an access token, reading
 * Weixin or Weibo user profiles, checking whether a third-party account is registered, and logging
 * in with it. Each step has a public method paired with a private fetch method. When isFetch is
 * true, the public method enqueues the Retrofit call. It always returns a long-lived
 * MutableLiveData field that the callback fills. The repo never chains the steps itself, so values
 * such as accessToken, openId and uId must come from the caller. Failure handling differs by step.
 * The token and login streams post null on a network failure, while the profile and registration
 * streams keep their last value.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.AccessTokenResponse
import com.caldalix.eentertainment.data.net.IsRegisteredResponse
import com.caldalix.eentertainment.data.net.MyLoginService
import com.caldalix.eentertainment.data.net.MyWeiboService
import com.caldalix.eentertainment.data.net.MyWeixinService
import com.caldalix.eentertainment.data.net.ThirdPartyLoginResponse
import com.caldalix.eentertainment.data.net.WeiboUserInfoResponse
import com.caldalix.eentertainment.data.net.WeixinUserInfoResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * [com.caldalix.eentertainment.ui.login.LoginActivity]的业务仓库类
 */
class LoginActivityRepo {

    /**
     * Latest Weixin token reply, or null after a failed request.
     */
    private val dataWeixin = MutableLiveData<AccessTokenResponse>()

    fun loginByWeixin(isFetch: Boolean, code: String): LiveData<AccessTokenResponse> {

        if (isFetch) {
            fetchLoginByWeixin(code)
        }
        return dataWeixin
    }

    private fun fetchLoginByWeixin(code: String) {
        // If getInstance() returns null, no request is made and dataWeixin keeps its previous
        // value. This differs from a network failure, which sets it to null.
        MyWeixinService.getInstance()?.accessToken(code)
            ?.enqueue(object : Callback<AccessTokenResponse> {
                override fun onResponse(
                    call: Call<AccessTokenResponse>?,
                    response: Response<AccessTokenResponse>?
                ) {
                    response?.body()?.apply {
                        dataWeixin.value = this
                    }
                }

                // A failure posts null, so observers are told the request ended without a token.
                override fun onFailure(call: Call<AccessTokenResponse>?, t: Throwable?) {
                    dataWeixin.value = null
                }
            })
    }

    /**
     * Latest Weixin profile. It is replaced only by a reply that has a body.
     */
    private val dataWeixinUserInfo = MutableLiveData<WeixinUserInfoResponse>()

    fun getWeixinUserInfo(
        isFetch: Boolean,
        accessToken: String,
        openId: String
    ): LiveData<WeixinUserInfoResponse> {
        if (isFetch) {
            fetchWeixinUserInfo(accessToken, openId)
        }
        return dataWeixinUserInfo
    }

    private fun fetchWeixinUserInfo(accessToken: String, openId: String) {
        // Needs the token and open id from an earlier step. The repo does not read them from
        // dataWeixin.
        MyWeixinService.getInstance()?.userInfo(accessToken, openId)
            ?.enqueue(object : Callback<WeixinUserInfoResponse> {
                override fun onResponse(
                    call: Call<WeixinUserInfoResponse>?,
                    response: Response<WeixinUserInfoResponse>?
                ) {
                    response?.body()?.apply {
                        dataWeixinUserInfo.value = this
                    }
                }

                // A failed profile request leaves any earlier profile in dataWeixinUserInfo, so
                // observers see no change.
                override fun onFailure(call: Call<WeixinUserInfoResponse>?, t: Throwable?) {

                }
            })
    }

    /**
     * Latest third-party login reply, or null after a network failure.
     */
    private val dataThirdPartyLogin = MutableLiveData<ThirdPartyLoginResponse>()

    fun thirdPartyLogin(
        isFetch: Boolean,
        uId: String,
        type: Int,
        nickName: String,
        userUrl: String,
        telenumber: String,
        code: String
    ): LiveData<ThirdPartyLoginResponse> {
        if (isFetch) {
            fetchThirdPartyLogin(uId, type, nickName, userUrl, telenumber, code)
        }
        return dataThirdPartyLogin
    }

    private fun fetchThirdPartyLogin(
        uId: String,
        type: Int,
        nickName: String,
        userUrl: String,
        telenumber: String,
        code: String
    ) {
        // This service is reached through its instance property rather than getInstance(). The
        // safe call still skips the request when the instance is null, and all six arguments are
        // forwarded in order.
        MyLoginService.instance?.thirdPartyLogin(uId, type, nickName, userUrl, telenumber, code)
            ?.enqueue(object : Callback<ThirdPartyLoginResponse> {
                override fun onResponse(
                    call: Call<ThirdPartyLoginResponse>?,
                    response: Response<ThirdPartyLoginResponse>?
                ) {
                    response?.body()?.apply {
                        dataThirdPartyLogin.value = this
                    }
                }

                // A network failure posts null, while a reply without a body posts nothing.
                // Observers are therefore notified only in the first case.
                override fun onFailure(call: Call<ThirdPartyLoginResponse>?, t: Throwable?) {
                    dataThirdPartyLogin.value = null
                }
            })
    }

    /**
     * Latest Weibo profile. Like the Weixin profile, it is never cleared on failure.
     */
    private val dataWeiboUserInfo = MutableLiveData<WeiboUserInfoResponse>()

    fun getWeiboUserInfo(
        isFetch: Boolean,
        accessToken: String,
        uId: String
    ): LiveData<WeiboUserInfoResponse> {
        if (isFetch) {
            fetchWeiboUserInfo(accessToken, uId)
        }
        return dataWeiboUserInfo
    }

    private fun fetchWeiboUserInfo(accessToken: String, uId: String) {
        // The Weibo profile call takes uId in the place where the Weixin call takes openId.
        MyWeiboService.getInstance()?.userInfo(accessToken, uId)
            ?.enqueue(object : Callback<WeiboUserInfoResponse> {
                override fun onResponse(
                    call: Call<WeiboUserInfoResponse>?,
                    response: Response<WeiboUserInfoResponse>?
                ) {
                    response?.body()?.apply {
                        dataWeiboUserInfo.value = this
                    }
                }

                override fun onFailure(call: Call<WeiboUserInfoResponse>?, t: Throwable?) {

                }
            })
    }

    /**
     * Latest registration-check reply, kept across calls like the other fields.
     */
    private val dataIsRegistered = MutableLiveData<IsRegisteredResponse>()

    /**
     * 查询第三方账号是否已经在后台注册过
     * @param uid 第三方账号的唯一标识符
     * @param type 平台类型
     *
     */
    fun isRegistered(
        isFetch: Boolean,
        uid: String,
        type: Int
    ): LiveData<IsRegisteredResponse> {
        if (isFetch) {
            fetchIsRegistered(uid, type)
        }
        return dataIsRegistered
    }

    private fun fetchIsRegistered(uid: String, type: Int) {
        // The callback parameters here are declared non-null, unlike the other callbacks in this
        // repo.
        MyLoginService.instance?.isRegistered(uid, type)
            ?.enqueue(object : Callback<IsRegisteredResponse> {
                override fun onResponse(
                    call: Call<IsRegisteredResponse>,
                    response: Response<IsRegisteredResponse>
                ) {
                    response.body().apply {
                        dataIsRegistered.value = this
                    }
                }

                override fun onFailure(call: Call<IsRegisteredResponse>, t: Throwable) {

                }
            })
    }

}
