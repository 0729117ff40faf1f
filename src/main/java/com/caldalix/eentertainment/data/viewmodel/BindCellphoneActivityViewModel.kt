/*
 * Backs a phone-binding screen with two calls. One sends a verification code through the login
 * repository, and the other binds a number and code through the bind repository. Both repositories
 * are built on first use: the login one by a lazy delegate, the bind one by a null check inside
 * bind.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.SendMessageResponse
import com.caldalix.eentertainment.data.repo.BindCellphoneActivityRepo
import com.caldalix.eentertainment.data.repo.LoginByCodeActivityRepo

class BindCellphoneActivityViewModel:ViewModel() {
    private var repo: BindCellphoneActivityRepo? = null
    private val loginByCodeActivityRepo: LoginByCodeActivityRepo by lazy{
        LoginByCodeActivityRepo()
    }


    fun bind(
        isFetch: Boolean,
        userId: Int,
        telenumber: String,
        code: String
    ): LiveData<BaseResponse> {
        if (repo == null) {
            repo = BindCellphoneActivityRepo()
        }
        return repo!!.bind(isFetch,userId,telenumber,code)
    }

    fun getCode(isFetch: Boolean,
                telenumber: String,
                type: Int): LiveData<SendMessageResponse> =loginByCodeActivityRepo.getCode(isFetch,telenumber,type)
}
