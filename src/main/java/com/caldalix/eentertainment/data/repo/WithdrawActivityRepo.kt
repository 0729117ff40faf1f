/*
 * Wraps three withdrawal requests on MyWithdrawService, each paired with its own MutableLiveData
 * kept for the repository's life. A caller always gets that LiveData back from the public method.
 * Passing isFetch true also starts an asynchronous Retrofit call whose response body is later
 * written into the same holder. Passing false just returns the holder as it stands.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetFinalMoneyResponse
import com.caldalix.eentertainment.data.net.GetWithdrawInfoResponse
import com.caldalix.eentertainment.data.net.MyWithdrawService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawActivityRepo {
    /**
     * Shared by every getWithdrawInfo call, so observers see only the most recent reply to arrive.
     */
    private val dataWithdrawInfo = MutableLiveData<GetWithdrawInfoResponse>()
    fun getWithdrawInfo(isFetch:Boolean,userId:Int):LiveData<GetWithdrawInfoResponse>{
        if (isFetch){
            fetchWithdrawInfo(userId)
        }
        return dataWithdrawInfo
    }
    /**
     * If MyWithdrawService.instance is null, the safe calls skip the request and the LiveData
     * keeps its previous value.
     */
    private fun fetchWithdrawInfo(userId: Int) {
        MyWithdrawService.instance?.getWithdrawInfo(userId)?.enqueue(object : Callback<GetWithdrawInfoResponse>{
            override fun onFailure(call: Call<GetWithdrawInfoResponse>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<GetWithdrawInfoResponse>,
                response: Response<GetWithdrawInfoResponse>
            ) {
                // Setting value directly works because Retrofit on Android runs enqueue callbacks
                // on the main thread. body() is null for a non-success HTTP status, so observers
                // can receive null.
                dataWithdrawInfo.value = response.body()
            }

        })
    }
    private val dataFinalMoney = MutableLiveData<GetFinalMoneyResponse>()
    fun getFinalMoney(isFetch:Boolean,totalMoney:Double):LiveData<GetFinalMoneyResponse>{
        if (isFetch){
            fetchFinalMoney(totalMoney)
        }
        return dataFinalMoney
    }
    private fun fetchFinalMoney(totalMoney: Double) {
        MyWithdrawService.instance?.getFinalMoney(totalMoney)?.enqueue(object : Callback<GetFinalMoneyResponse>{
            override fun onFailure(call: Call<GetFinalMoneyResponse>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<GetFinalMoneyResponse>,
                response: Response<GetFinalMoneyResponse>
            ) {
                dataFinalMoney.value = response.body()
            }

        })
    }
    private val dataAddWithdraw = MutableLiveData<BaseResponse>()
    /**
     * Calling this twice with isFetch true sends two separate withdrawal requests, and both
     * replies overwrite the one dataAddWithdraw holder.
     */
    fun addWithdraw(isFetch:Boolean, userId:Int, totalMoney:Double, bankCard:String, bank:String, name:String, phoneNum:String):LiveData<BaseResponse>{
        if (isFetch){
            fetchAddWithdraw(userId,totalMoney,bankCard,bank,name,phoneNum)
        }
        return dataAddWithdraw
    }
    private fun fetchAddWithdraw(userId: Int, totalMoney: Double, bankCard: String, bank: String, name: String, phoneNum: String) {
        MyWithdrawService.instance?.addWithdraw(userId,totalMoney,bankCard,bank,name,phoneNum)?.enqueue(object : Callback<BaseResponse>{
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {

            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // A failed call reaches onFailure instead, which leaves dataAddWithdraw unchanged.
                dataAddWithdraw.value = response.body()
            }

        })
    }
}
