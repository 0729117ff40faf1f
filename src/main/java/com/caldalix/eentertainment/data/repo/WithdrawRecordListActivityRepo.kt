/*
 * Fetches one page of a user's withdrawal records through MyWithdrawService and exposes it as
 * LiveData. isFetch true starts the request, while false returns the current holder.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetAPPWithdrawListResponse
import com.caldalix.eentertainment.data.net.MyWithdrawService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawRecordListActivityRepo {
    private val dataRecord = MutableLiveData<GetAPPWithdrawListResponse>()
    fun getRecord(isFetch:Boolean,userId: Int,page:Int,pageSize:Int):LiveData<GetAPPWithdrawListResponse>{
        if (isFetch){
            fetchRecord(userId,page,pageSize)
        }
        return dataRecord
    }

    private fun fetchRecord(userId: Int, page: Int, pageSize: Int) {
        MyWithdrawService.instance?.getAPPWithdrawList(userId, page, pageSize)?.enqueue(object : Callback<GetAPPWithdrawListResponse>{
            override fun onFailure(call: Call<GetAPPWithdrawListResponse>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<GetAPPWithdrawListResponse>,
                response: Response<GetAPPWithdrawListResponse>
            ) {
                // Each page replaces the previous value rather than adding to it, so a caller
                // paging through records must keep earlier pages itself. A non-success status
                // yields a null body.
                dataRecord.value = response.body()
            }

        })
    }
}
