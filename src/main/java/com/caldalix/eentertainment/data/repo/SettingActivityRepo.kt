/*
 * Sends settings changes and account queries for a user through MyMineService, and exposes each
 * result in its own LiveData. Every public method follows the same pattern: with isFetch true it
 * enqueues a request, and it always returns the same holder, so the caller observes the outcome.
 * The five holders are independent, so a request for one setting never changes another's value.
 * Failure handling differs: the three update calls post nothing on failure, logout posts null, and
 * the VIP check posts false.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.net.LogoutWebMasterResponse
import com.caldalix.eentertainment.data.net.MyMineService
import com.caldalix.util.LogUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingActivityRepo {
    private val dataAvatar = MutableLiveData<BaseResponse>()
    private val dataShowStars = MutableLiveData<BaseResponse>()
    private val dataShowGroupChat = MutableLiveData<BaseResponse>()
    private val dataLogoutWebMaster = MutableLiveData<LogoutWebMasterResponse>()
    /**
     * Holds a Boolean rather than a response; the value is derived in fetchIsVip.
     */
    private val dataIsVip = MutableLiveData<Boolean>()

    fun changeAvatar(
        isFetch: Boolean,
        userId: Int,
        userUrl: String
    ): LiveData<BaseResponse> {
        if (isFetch) {
            fetchChangeAvatar(userId, userUrl)
        }
        return dataAvatar
    }

    private fun fetchChangeAvatar(userId: Int, userUrl: String) {
        MyMineService.getInstance()?.updateUserInfoAvatar(userId, userUrl)
            ?.enqueue(object : Callback<BaseResponse> {
                // A failed call posts nothing, so observers keep the earlier value and get no
                // signal; the same holds in the two update methods below.
                override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {}
                override fun onResponse(
                    call: Call<BaseResponse>?,
                    response: Response<BaseResponse>?
                ) {
                    // Only a non-null body is posted, so a non-2xx response, whose body is null,
                    // is dropped just like a failure.
                    response?.body()?.let {
                        dataAvatar.value = it
                    }
                }
            })
    }

    fun changeShowStars(
        isFetch: Boolean,
        userId: Int,
        isShowFollowStars: Int
    ): LiveData<BaseResponse> {
        if (isFetch) {
            fetchChangeShowStars(userId, isShowFollowStars)
        }
        return dataShowStars
    }

    private fun fetchChangeShowStars(userId: Int, isShowFollowStars: Int) {
        MyMineService.getInstance()?.updateUserInfoShowStars(userId, isShowFollowStars)
            ?.enqueue(object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {}
                override fun onResponse(
                    call: Call<BaseResponse>?,
                    response: Response<BaseResponse>?
                ) {
                    response?.body()?.let {
                        dataShowStars.value = it
                    }
                }
            })
    }

    /**
     * Same pattern as changeShowStars: the group chat flag is passed unchanged to
     * updateUserInfoShowGroupChat, and the reply is posted to dataShowGroupChat.
     */
    fun changeGroupChat(
        isFetch: Boolean,
        userId: Int,
        isShowGroupChat: Int
    ): LiveData<BaseResponse> {
        if (isFetch) {
            fetchChangeGroupChat(userId, isShowGroupChat)
        }
        return dataShowGroupChat
    }

    private fun fetchChangeGroupChat(userId: Int, isShowGroupChat: Int) {
        MyMineService.getInstance()?.updateUserInfoShowGroupChat(userId, isShowGroupChat)
            ?.enqueue(object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {}
                override fun onResponse(
                    call: Call<BaseResponse>?,
                    response: Response<BaseResponse>?
                ) {
                    response?.body()?.let {
                        dataShowGroupChat.value = it
                    }
                }
            })
    }

    /**
     * Unlike the update calls, both a failure and a null body reach observers as null, so they
     * must check before reading the response.
     */
    fun logoutWebMaster(isFetch: Boolean, userId: Int): LiveData<LogoutWebMasterResponse> {
        if(isFetch) fetchLogoutWebMaster(userId)
        return dataLogoutWebMaster
    }

    private fun fetchLogoutWebMaster(userId: Int) {
        MyMineService.getInstance()?.logoutWebMaster(userId)?.enqueue(object : Callback<LogoutWebMasterResponse>{
            override fun onFailure(call: Call<LogoutWebMasterResponse>, t: Throwable) {
                LogUtil.w(TAG, "logoutWebMaster failed: " + t.message)
                dataLogoutWebMaster.value = null
            }

            override fun onResponse(
                call: Call<LogoutWebMasterResponse>,
                response: Response<LogoutWebMasterResponse>
            ) {
                dataLogoutWebMaster.value = response.body()
            }
        })
    }

    fun isVip(isFetch: Boolean, userId: Int): LiveData<Boolean>{
        if(isFetch){
            fetchIsVip(userId)
        }
        return dataIsVip
    }

    /**
     * Maps the outcome of getUserInfo to a Boolean instead of exposing the user info response; a
     * network failure posts false.
     */
    private fun fetchIsVip(userId: Int) {
        MyMineService.getInstance()?.getUserInfo(userId)?.enqueue(object : Callback<GetUserInfoResponse>{
            override fun onFailure(call: Call<GetUserInfoResponse>?, t: Throwable?) {
                dataIsVip.value = false
            }

            override fun onResponse(
                call: Call<GetUserInfoResponse>?,
                response: Response<GetUserInfoResponse>?
            ) {
                LogUtil.w(TAG, "22222222222222222222")
                dataIsVip.value = true
            }
        })
    }

    /**
     * TAG labels this class's log lines written through LogUtil.
     */
    companion object {
        private const val TAG = "SettingRepo"
    }
}
