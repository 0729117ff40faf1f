/*
 * Supplies a VIP renewal screen with three LiveData streams: paged membership prices from the
 * server, a fixed list of benefit lines, and the result of a pay request. Server models and the
 * fixed list are turned into RenewalFee rows inside an AsyncTask. The rows are published from
 * onPostExecute, which runs on the main thread where setValue is allowed. Rows carry a kind in the
 * first RenewalFee argument: 1 for server price rows, 2 for the single leading row of the benefit
 * list, and 3 for each benefit line. As in the other repositories, each getter fires its request
 * only when isFetch is true and always returns the same LiveData.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.RenewalFee
import com.caldalix.eentertainment.data.net.BuildAccountLogForPayVipResponse
import com.caldalix.eentertainment.data.net.GetMemberTypeListForApiModel
import com.caldalix.eentertainment.data.net.GetMemberTypeListForApiResponse
import com.caldalix.eentertainment.data.net.MyAccountService
import com.caldalix.eentertainment.data.net.MyMemberTypeService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VipRenewalFeeActivityRepo {
    /**
     * Unlike the other fields it is internal, so code elsewhere in the module can read or replace
     * its value directly.
     */
    internal val dataRenewalFee = MutableLiveData<List<RenewalFee>>()
    private val dataDescription = MutableLiveData<List<RenewalFee>>()
    private val dataPay = MutableLiveData<BuildAccountLogForPayVipResponse>()

    fun getRenewalFee(isFetch: Boolean, userId: Int, page: Int, pageSize: Int): LiveData<List<RenewalFee>> {
        if (isFetch) {
            fetchRenewalFee(userId, page, pageSize)
        }
        return dataRenewalFee
    }

    private fun fetchRenewalFee(userId: Int, page: Int, pageSize: Int) {
        val call = MyMemberTypeService.instance?.getMemberTypeListForApi(userId, page, pageSize)
        call?.enqueue(object : Callback<GetMemberTypeListForApiResponse> {
            override fun onResponse(call: Call<GetMemberTypeListForApiResponse>?, response: Response<GetMemberTypeListForApiResponse>?) {
                // The callback returns early on a missing response, a null body, success false or
                // null data. In each of those cases dataRenewalFee keeps its previous list.
                if (response == null || response.body() == null || !response.body()!!.success || response.body()!!.data == null) {
                    return
                }
                // Maps the server models off the main thread, taking them from the data list
                // passed to execute below as params[0].
                object : AsyncTask<List<GetMemberTypeListForApiModel>, Unit, List<RenewalFee>>() {
                    override fun doInBackground(vararg params: List<GetMemberTypeListForApiModel>): List<RenewalFee> {
                        val list = mutableListOf<RenewalFee>()
                        // A null element hits return@forEach, which only skips to the next
                        // element. For example, three models with one null yield two rows.
                        params[0]?.forEach {
                            if (it == null) {
                                return@forEach
                            }

                            // Each model becomes a kind-1 row: null name and describe become empty
                            // strings, the third slot is fixed at 0.0, and price, originPrice and
                            // id pass through unchanged.
                            list.add(RenewalFee(
                                    1,
                                    it.memberTypeName ?: "",
                                    0.0,
                                    it.describe ?: "",
                                    it.price,
                                    it. originPrice,
                                    it.id))
                        }

                        return list
                    }

                    /**
                     * doInBackground always returns a list here, so the null check only satisfies
                     * the nullable signature.
                     */
                    override fun onPostExecute(result: List<RenewalFee>?) {
                        if (result != null) {
                            dataRenewalFee.value = result
                        }
                    }
                }.execute(response.body()!!.data!!)
            }

            override fun onFailure(call: Call<GetMemberTypeListForApiResponse>?, t: Throwable?) {

            }

        })
    }

    /**
     * No network call is involved; with isFetch true, the same static list is rebuilt and
     * republished each time.
     */
    fun getDescription(isFetch: Boolean): LiveData<List<RenewalFee>> {
        if (isFetch) {
            fetchDescription()
        }
        return dataDescription
    }

    private fun fetchDescription() {
        object : AsyncTask<Unit, Unit, List<RenewalFee>> (){
            override fun doInBackground(vararg params: Unit?): List<RenewalFee> {
                // Builds one leading kind-2 row with empty text, then seven kind-3 rows, each
                // carrying one numbered benefit line as its second argument. All numeric fields
                // are zero.
                return listOf(
                        RenewalFee(2,
                                "",
                                0.0,
                                "",
                                0, 0,
                                0
                        ),
                        RenewalFee(3,
                                "1.登录后艺人页面签到",
                                0.0,
                                "",
                                0, 0,
                                0
                        ),
                        RenewalFee(3,
                                "2.签到后领取榜币(10枚)",
                                0.0,
                                "",
                                0, 0,
                                0
                        ),
                        RenewalFee(3,
                                "3.高清图下载",
                                0.0,
                                "",
                                0, 0,
                                0
                        ),
                        RenewalFee(3,
                                "4.有会员观看视频",
                                0.0,
                                "",
                                0, 0,
                                0
                        ),
                        RenewalFee(3,
                                "5.艺人页面优先排名",
                                0.0,
                                "",
                                0, 0,
                                0
                        ),
                        RenewalFee(3,
                                "6.部分福利乘2(比如抽奖可以抽两次)",
                                0.0,
                                "",
                                0, 0,
                                0
                        ),
                        RenewalFee(3,
                                "7.活动优先参与权",
                                0.0,
                                "",
                                0, 0,
                                0
                        )
                )
            }

            override fun onPostExecute(result: List<RenewalFee>?) {
                if (result != null) {
                    dataDescription.value = result
                }
            }
        }.execute()

    }

    /**
     * Starts the pay request only when isFetch is true; the response arrives later through the
     * returned LiveData.
     */
    fun pay(isFetch: Boolean, userId: Int, memberTypeId: Int): LiveData<BuildAccountLogForPayVipResponse> {
        if (isFetch) {
            fetchPay(userId, memberTypeId)
        }
        return dataPay
    }

    private fun fetchPay(userId: Int, memberTypeId: Int) {
        val call = MyAccountService.getInstance()?.buildAccountLogForPayVip(userId, memberTypeId)
        call?.enqueue(object : Callback<BuildAccountLogForPayVipResponse> {
            override fun onResponse(call: Call<BuildAccountLogForPayVipResponse>?, response: Response<BuildAccountLogForPayVipResponse>?) {
                // Any non-null body is published whatever its contents, so observers have to read
                // the response's own fields to tell success from refusal.
                if (response == null || response.body() == null) {
                    return
                }
                dataPay.value = response.body()
            }

            // Network failures leave dataPay unchanged, so observers get no signal that the
            // request failed.
            override fun onFailure(call: Call<BuildAccountLogForPayVipResponse>?, t: Throwable?) {

            }

        })
    }

}
