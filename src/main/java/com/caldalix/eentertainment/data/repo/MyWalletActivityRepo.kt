/*
 * Supplies wallet screens with two LiveData streams: a list of transactions converted from
 * account-log records, and the user's balance. Each getter returns its holder and, when isFetch is
 * true, enqueues a Retrofit request. The transaction response is mapped to Transaction objects on
 * an AsyncTask background thread and posted back in onPostExecute. The balance is copied straight
 * from the response inside the callback. The two streams are independent and may complete in
 * either order.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Transaction
import com.caldalix.eentertainment.data.net.GetAccountLogForApiModel
import com.caldalix.eentertainment.data.net.GetAccountLogForApiResponse
import com.caldalix.eentertainment.data.net.GetUserBalanceResponse
import com.caldalix.eentertainment.data.net.MyAccountService
import com.caldalix.eentertainment.data.net.MyMineService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyWalletActivityRepo {
    /**
     * Internal rather than private, so other code in the same module can read or set it directly.
     */
    internal val dataTransaction = MutableLiveData<List<Transaction>>()
    private val dataBalance = MutableLiveData<Double>()

    fun getTransaction(isFetch:Boolean, userId:Int):LiveData<List<Transaction>>{
        if (isFetch){
            fetchTransaction(userId)
        }
        return dataTransaction
    }

    private fun fetchTransaction(userId:Int) {
        MyAccountService.getInstance()?.let {
            val call = it.getAccountLogForApi(userId, 3, 1, 1, 10)
            call?.let {
                using->
                using.enqueue(object :Callback<GetAccountLogForApiResponse>{

                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetAccountLogForApiResponse>, response: Response<GetAccountLogForApiResponse>) {
                        // Nothing is published when the body is missing or success is false, so
                        // observers keep the previous list.
                        val body = response.body() ?: return
                        if (!body.success) return
                        // The mapping runs off the main thread, and onPostExecute then runs on the
                        // main thread, where setting LiveData.value is allowed.
                        object :AsyncTask<List<GetAccountLogForApiModel>,Unit,List<Transaction>>(){
                            override fun doInBackground(vararg params: List<GetAccountLogForApiModel>?): List<Transaction> {
                                val trans = ArrayList<Transaction>()
                                params[0]?.let {
                                    for (item in it){
                                        // Null entries are skipped, so the result can be shorter
                                        // than the server's list.
                                        if (item == null) continue
                                        // A missing remark or addTime becomes an empty string;
                                        // isIncome equal to 1 gives IN, and any other value, such
                                        // as 0, gives OUT.
                                        val transaction = Transaction(
                                                "",
                                                item.remark ?:"",
                                                item.addTime ?: "",
                                                item.money,
                                                if (item.isIncome == 1) Transaction.InOrOut.IN else Transaction.InOrOut.OUT

                                        )
                                        trans.add(transaction)
                                    }
                                }
                                // When params[0] is null the loop is skipped, and an empty list is
                                // published.
                                return trans
                            }

                            override fun onPostExecute(result: List<Transaction>?) {
                              dataTransaction.value = result
                            }

                        }.execute(body.data)

                    }

                    override fun onFailure(call: Call<GetAccountLogForApiResponse>, t: Throwable) {

                    }
                })
            }
        }

    }

    fun getBalance(isFetch:Boolean, userId:Int):LiveData<Double>{
        if (isFetch){
            fetchBalance(userId)
        }
        return dataBalance
    }

    private fun fetchBalance(userId:Int) {
        MyMineService.getInstance()?.let {
            val call = it.getUserBalance(userId)
            call?.let {
                using ->
                using.enqueue(object :Callback<GetUserBalanceResponse>{
                    override fun onResponse(call: Call<GetUserBalanceResponse>, response: Response<GetUserBalanceResponse>) {
                        // The safe call means a missing body sets the balance to null instead of
                        // skipping the update.
                        dataBalance.value = response.body()?.balance
                    }

                    override fun onFailure(call: Call<GetUserBalanceResponse>, t: Throwable) {

                    }
                })
            }
        }
    }
}
