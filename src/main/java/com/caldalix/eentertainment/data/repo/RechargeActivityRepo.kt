/*
 * Supplies the recharge options and submits a coin purchase, each through its own LiveData. The
 * options are a fixed list built locally. The purchase is a Retrofit request whose reply is
 * published only when it has a body.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Recharge
import com.caldalix.eentertainment.data.net.BuildAccountLogForBuyHitCoinResponse
import com.caldalix.eentertainment.data.net.MyAccountService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RechargeActivityRepo {
    private val dataRecharge = MutableLiveData<List<Recharge>>()
    private val dataSubmit = MutableLiveData<BuildAccountLogForBuyHitCoinResponse>()

    fun getRecharge(isFetch: Boolean): LiveData<List<Recharge>> {
        if (isFetch) fetchRecharge()
        return dataRecharge
    }

    private fun fetchRecharge() {
        // The list is built in an AsyncTask and published from onPostExecute on the main thread,
        // so it arrives after getRecharge has returned.
        object : AsyncTask<Unit, Void, List<Recharge>>() {
            override fun doInBackground(vararg p0: Unit?): List<Recharge>? {
                // Six fixed options. In each one the second value is ten times the first, for
                // example 6 and 60, or 388 and 3880.
                return listOf(Recharge(6, 60), Recharge(30, 300), Recharge(88, 880),
                        Recharge(158, 1580), Recharge(258, 2580), Recharge(388, 3880))
            }

            override fun onPostExecute(result: List<Recharge>?) {
                result?.let {
                    dataRecharge.value = it
                }
            }
        }.execute()
    }

    /**
     * Every call with isFetch true sends a new purchase request, and the shared holder shows the
     * latest reply.
     */
    fun submit(isFetch: Boolean,userId: Int,iconCount:Int):LiveData<BuildAccountLogForBuyHitCoinResponse>{
        if(isFetch)fetchSubmit(userId,iconCount)
        return dataSubmit
    }

    private fun fetchSubmit(userId: Int,iconCount:Int){
        MyAccountService.getInstance()?.buildAccountLogForBuyHitCoin(userId,iconCount)
                ?.enqueue(object :Callback<BuildAccountLogForBuyHitCoinResponse>{
                    // A failed request publishes nothing, so observers keep the previous reply.
                    override fun onFailure(call: Call<BuildAccountLogForBuyHitCoinResponse>?, t: Throwable?) {
                    }

                    override fun onResponse(call: Call<BuildAccountLogForBuyHitCoinResponse>?, response: Response<BuildAccountLogForBuyHitCoinResponse>?) {
                        response?.body()?.let {
                            dataSubmit.value = it
                        }
                    }
                })
    }
}
