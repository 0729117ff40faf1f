/*
 * Serves the personal-center screen. Each public getter returns one long-lived LiveData, and when
 * its flag is true it first starts an asynchronous Retrofit request that later writes into that
 * same holder. Five independent holders cover the application result, the user profile, an
 * unread-notification flag, the first activity ad and a new-chat flag, and they share no state.
 * Callers must observe the returned LiveData to see results, because each getter returns before
 * its request finishes. On Android, Retrofit delivers callbacks on the main thread, where setValue
 * may be called.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Message
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.net.GetApplicationResultResponse
import com.caldalix.eentertainment.data.net.GetConversationModel
import com.caldalix.eentertainment.data.net.GetConversationResponse
import com.caldalix.eentertainment.data.net.GetNotificationsNoReadCountResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.net.MyAdZoneService
import com.caldalix.eentertainment.data.net.MyMineService
import com.caldalix.eentertainment.data.net.MyStationService
import com.caldalix.eentertainment.data.net.MyXiaomiService
import com.caldalix.util.LogUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PersonalCenterFragmentRepo {
    /**
     * The holders are created once per repo instance, so every getter call returns the same object
     * and an observer attached once keeps receiving later fetches.
     */
    private val dataApplicationResult = MutableLiveData<GetApplicationResultResponse>()
    private val dataPersonalInfo = MutableLiveData<GetUserInfoResponse>()
    private val dataNewMessage = MutableLiveData<Boolean>()
    private val dataMyActivity = MutableLiveData<GetAdsForAppModel>()
    private val dataHasNewChat = MutableLiveData<Boolean>()

    /**
     * With isFetch false this only returns the cached holder, which keeps its last value or stays
     * empty. With true, overlapping requests may both write, and whichever response arrives last
     * wins.
     */
    fun getApplicationResult(isFetch: Boolean, userId: Int): LiveData<GetApplicationResultResponse> {
        if (isFetch) fetchApplicationResult(userId)
        return dataApplicationResult
    }

    private fun fetchApplicationResult(userId: Int) {
        MyMineService.getInstance()?.getApplicationResult(userId)?.enqueue(object :Callback<GetApplicationResultResponse>{
            // A failed request leaves the previous value in place, so observers are not notified.
            override fun onFailure(call: Call<GetApplicationResultResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<GetApplicationResultResponse>?, response: Response<GetApplicationResultResponse>?) {
                // A null body, as Retrofit gives for a non-2xx status, is dropped without changing
                // the value.
                response?.body()?.let {
                    dataApplicationResult.value = it
                }
            }
        })
    }

    fun getPersonalInfo(isFetch: Boolean, userId: Int): LiveData<GetUserInfoResponse> {
        if (isFetch) fetchPersonalInfo(userId)
        return dataPersonalInfo
    }

    private fun fetchPersonalInfo(userId: Int) {
        MyMineService.getInstance()?.getUserInfo(userId)?.enqueue(object :Callback<GetUserInfoResponse>{
            override fun onFailure(call: Call<GetUserInfoResponse>?, t: Throwable?) {
                // Unlike the other fetches, a failure here publishes null, so observers of the
                // profile must handle a null value.
                dataPersonalInfo.value = null
            }

            override fun onResponse(call: Call<GetUserInfoResponse>?, response: Response<GetUserInfoResponse>?) {
                response?.body()?.let {
                    dataPersonalInfo.value = it
                }
            }
        })
    }

    fun getNewMessage(isFetch: Boolean, userId: Int): LiveData<Boolean> {
        if (isFetch) fetchNewMessage(userId)
        return dataNewMessage
    }

    private fun fetchNewMessage(userId: Int) {
        MyStationService.instance?.getNotificationsNoReadCount(userId)?.enqueue(object : Callback<GetNotificationsNoReadCountResponse> {
            override fun onFailure(call: Call<GetNotificationsNoReadCountResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<GetNotificationsNoReadCountResponse>?, response: Response<GetNotificationsNoReadCountResponse>?) {
                response?.body()?.let {
                    // Only whether the unread count is positive is kept: a count of 3 gives true,
                    // and a count of 0 gives false.
                    dataNewMessage.value = it.count>0
                }
            }
        })
    }

    fun getMyActivity(isFetch: Boolean, userId: Int): LiveData<GetAdsForAppModel> {
        if (isFetch) fetchMyActivity(userId)
        return dataMyActivity
    }

    private fun fetchMyActivity(userId: Int) {
        // Only the first entry of the returned list is kept, and the numeric arguments are passed
        // through as they stand.
        MyAdZoneService.getInstance()?.getAdsForApp(userId, 7, 1, 1)
                ?.enqueue(object : Callback<GetAdsForAppResponse> {
                    override fun onResponse(call: Call<GetAdsForAppResponse>,
                                            response: Response<GetAdsForAppResponse>) {
                        val body = response.body()
                        // Publishes only when success is true and the list is non-empty. An empty
                        // list, a false flag or a null body leaves the old value.
                        if (body?.success == true) {
                            val data = body.data
                            if (data?.isNotEmpty() == true) {
                                dataMyActivity.value = data[0]
                            }
                        }
                    }

                    override fun onFailure(call: Call<GetAdsForAppResponse>, t: Throwable) {
                    }
                })
    }

    fun hasNewChat(isFetch: Boolean, userId: Int): LiveData<Boolean> {
        // Same contract as the other getters: false returns the cached flag, and true also starts
        // a conversation fetch.
        if (isFetch)fetchHasNewChat(userId)
        return dataHasNewChat
    }

    private fun fetchHasNewChat(userId: Int) {
        MyXiaomiService.getInstance()?.getConversation(userId)
                ?.enqueue(object : Callback<GetConversationResponse> {
                    override fun onResponse(call: Call<GetConversationResponse>, response: Response<GetConversationResponse>) {
                        val body = response.body()
                        if (body?.success == true) {
                            // The conversation list is scanned off the main thread in an
                            // AsyncTask, and onPostExecute runs back on the main thread to publish
                            // the result. A null list makes doInBackground return false.
                            object : AsyncTask<List<GetConversationModel>, Void, Boolean>() {
                                override fun doInBackground(vararg params: List<GetConversationModel>?): Boolean {
                                    var b = false
                                    // Scans until the first single conversation that counts as new
                                    // and returns true at once. Null entries are skipped.
                                    params[0]?.forEach {
                                        if (it == null) return@forEach
                                        // Any userType other than exactly "USER", null included,
                                        // is treated as a group.
                                        val type =
                                                if (it.userType == "USER") Message.UserType.SINGLE
                                                else Message.UserType.GROUP
                                        when (type) {
                                            Message.UserType.SINGLE -> {
                                                val lastMessage = it.lastMessage
                                                // A single conversation counts as new only when its
                                                // last message exists, was not sent by this user and
                                                // has a msgExtra other than "1". Account ids are
                                                // compared as strings. Example with userId 42:
                                                // fromAccount "42" gives false, and fromAccount "7"
                                                // with msgExtra null gives true.
                                                b =if (lastMessage == null || userId.toString() == lastMessage.fromAccount) false
                                                else lastMessage.msgExtra != "1"
                                            }
                                            Message.UserType.GROUP -> {
                                                // group conversations are not checked
                                            }
                                        }
                                        if (b) {
                                            LogUtil.w(TAG, "00000000000000")
                                            return true
                                        }
                                    }
                                    // Reached only when no conversation matched, so b is false
                                    // here.
                                    LogUtil.w(TAG, "3333333333333333333333")
                                    return b
                                }

                                override fun onPostExecute(result: Boolean?) {
                                    dataHasNewChat.value = result
                                }
                            }.execute(body.data)
                        }
                    }

                    // A failed request leaves the flag unchanged.
                    override fun onFailure(call: Call<GetConversationResponse>, t: Throwable) {
                    }
                })
    }

    companion object {
        /**
         * Tag for the LogUtil warnings written during the conversation scan.
         */
        private const val TAG = "CenterRepo"
    }
}
