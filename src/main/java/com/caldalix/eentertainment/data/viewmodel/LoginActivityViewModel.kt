/*
 * Groups the login calls for the login screen. Each is a direct pass-through to a single lazily
 * created LoginActivityRepo that returns a typed LiveData response. This class holds no state
 * besides the repo, so the caller decides which calls run and in what order.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AccessTokenResponse
import com.caldalix.eentertainment.data.net.IsRegisteredResponse
import com.caldalix.eentertainment.data.net.ThirdPartyLoginResponse
import com.caldalix.eentertainment.data.net.WeiboUserInfoResponse
import com.caldalix.eentertainment.data.net.WeixinUserInfoResponse
import com.caldalix.eentertainment.data.repo.LoginActivityRepo

class LoginActivityViewModel:ViewModel() {

    private val repo:LoginActivityRepo by lazy {
        LoginActivityRepo()
    }

    fun loginByWeixin(isFetch:Boolean,code:String):LiveData<AccessTokenResponse>{
        return repo.loginByWeixin(isFetch,code)
    }

    /**
     * The seven arguments are forwarded in declaration order. type is a plain Int whose meaning is
     * set by the repo, not here.
     */
    fun thirdPartyLogin(isFetch:Boolean,uId:String,type:Int,nickName:String,
                        userUrl:String,telenumber:String,code:String):LiveData<ThirdPartyLoginResponse>{
        return repo.thirdPartyLogin(isFetch,uId,type,nickName,userUrl,telenumber,code)
    }

    fun getWeixinUserInfo(isFetch:Boolean,accessToken:String,openId:String):LiveData<WeixinUserInfoResponse>{
        return repo.getWeixinUserInfo(isFetch,accessToken,openId)
    }

    fun getWeiboUserInfo(isFetch:Boolean,accessToken:String,uId:String):LiveData<WeiboUserInfoResponse>{
        return repo.getWeiboUserInfo(isFetch,accessToken,uId)
    }

    fun isRegistered(isFetch: Boolean, uid: String, type: Int):LiveData<IsRegisteredResponse>{

        return repo.isRegistered(isFetch,uid,type)

    }

}
