/*
 * Serves a star's fan group screen with three requests: a paged list from getStationMasters, a
 * check of whether a user may create a group, and the group creation itself. Each getter
 * optionally enqueues its call and returns a long-lived holder that the callback fills later. No
 * order is enforced between the eligibility check and createGroup, so a caller that needs one
 * first must wait for that holder to emit. Failures are ignored and null bodies are skipped, so a
 * holder keeps its last good value.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.CanOrNotCreateGroupResponse
import com.caldalix.eentertainment.data.net.CreateChatGroupForStationResponse
import com.caldalix.eentertainment.data.net.GetStationMastersResponse
import com.caldalix.eentertainment.data.net.MyXiaomiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarFanGroupFragmentRepo {

    /**
     * Holds one page at a time. A new page replaces the previous one rather than being appended,
     * so any accumulation across pages has to happen in the observer.
     */
    private val dataFanGroup = MutableLiveData<GetStationMastersResponse>()
    private val dataIsAbleCreateGroup = MutableLiveData<CanOrNotCreateGroupResponse>()
    private val dataCreateGroup = MutableLiveData<CreateChatGroupForStationResponse>()

    fun getFanGroup(isFetch: Boolean, starId: Int, page: Int, pageSize: Int): LiveData<GetStationMastersResponse> {
        if (isFetch) {
            // page and pageSize pass straight to the service; no range check is done here.
            fetchFanGroup(starId, page, pageSize)
        }
        return dataFanGroup
    }

    private fun fetchFanGroup(starId: Int, page: Int, pageSize: Int) {
        MyXiaomiService.getInstance()?.getStationMasters(starId, page, pageSize)?.enqueue(object : Callback<GetStationMastersResponse?> {
            override fun onFailure(call: Call<GetStationMastersResponse?>, t: Throwable) {

            }

            override fun onResponse(call: Call<GetStationMastersResponse?>, response: Response<GetStationMastersResponse?>) {
                response.body()?.let {
                    dataFanGroup.value = it
                }
            }
        })
    }

    fun isAbleCreateGroup(isFetch: Boolean, userId: Int, starId: Int): LiveData<CanOrNotCreateGroupResponse> {
        if (isFetch) {
            fetchIsAbleCreateGroup(userId, starId)
        }
        return dataIsAbleCreateGroup
    }

    private fun fetchIsAbleCreateGroup(userId: Int, starId: Int) {
        MyXiaomiService.getInstance()?.canOrNotCreateGroup(userId, starId)?.enqueue(object : Callback<CanOrNotCreateGroupResponse?> {
            override fun onFailure(call: Call<CanOrNotCreateGroupResponse?>, t: Throwable) {

            }

            override fun onResponse(call: Call<CanOrNotCreateGroupResponse?>, response: Response<CanOrNotCreateGroupResponse?>) {
                // No success flag is checked here, so the response object itself carries the
                // answer to observers.
                response.body()?.let {
                    dataIsAbleCreateGroup.value = it
                }
            }
        })
    }

    fun createGroup(isFetch: Boolean, userId: Int, starId: Int): LiveData<CreateChatGroupForStationResponse> {
        if (isFetch) {
            // Each call with isFetch true sends a new creation request; nothing here prevents a
            // second one while the first is pending.
            fetchCreateGroup(userId, starId)
        }
        return dataCreateGroup
    }

    private fun fetchCreateGroup(userId: Int, starId: Int) {
        MyXiaomiService.getInstance()?.createChatGroupForStation(userId, starId)?.enqueue(object : Callback<CreateChatGroupForStationResponse?> {
            override fun onFailure(call: Call<CreateChatGroupForStationResponse?>, t: Throwable) {

            }

            override fun onResponse(call: Call<CreateChatGroupForStationResponse?>, response: Response<CreateChatGroupForStationResponse?>) {
                response.body()?.let {
                    dataCreateGroup.value = it
                }
            }
        })
    }
}
