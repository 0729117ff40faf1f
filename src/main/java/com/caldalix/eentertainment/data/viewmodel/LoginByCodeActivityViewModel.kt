/*
 * Supports login by code: getCode and loginByCode both delegate to one lazily built
 * LoginByCodeActivityRepo and hand back its LiveData.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.QuickLoginResponse
import com.caldalix.eentertainment.data.net.SendMessageResponse
import com.caldalix.eentertainment.data.repo.LoginByCodeActivityRepo

class LoginByCodeActivityViewModel:ViewModel() {

    private val repo:LoginByCodeActivityRepo by lazy {
        LoginByCodeActivityRepo()
    }

    /**
     * telenumber and code default to empty strings, so a call with only isFetch still reaches the
     * repo; no validation happens here.
     */
    fun loginByCode(isFetch:Boolean,telenumber:String="",code:String=""):LiveData<QuickLoginResponse>{
        return repo.loginByCode(isFetch,telenumber,code)
    }

    fun getCode(isFetch:Boolean,telenumber:String,type:Int):LiveData<SendMessageResponse>{

        return repo.getCode(isFetch,telenumber,type)

    }
}
