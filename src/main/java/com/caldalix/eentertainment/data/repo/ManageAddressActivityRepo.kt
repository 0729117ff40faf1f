/*
 * Loads a user's address list, sets a default address and deletes addresses through
 * MyLoginService, exposing each result as its own LiveData. Each public method returns the same
 * MutableLiveData instance on every call and enqueues an asynchronous Retrofit request only when
 * isFetch is true, so callers can observe first and trigger reloads later through that one stream.
 * The address list is mapped from AddressListModel to Address in an AsyncTask before it is
 * published, while set-default and delete results are published as the raw BaseResponse.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask
import com.caldalix.eentertainment.data.Address
import com.caldalix.eentertainment.data.net.AddressListModel
import com.caldalix.eentertainment.data.net.AddressListResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyLoginService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageAddressActivityRepo {

    /**
     * Holds the list from the last successful fetch; it has no value until then and is replaced
     * wholesale, never merged, on each later success.
     */
    private val dataAddress = MutableLiveData<List<Address>>()

    /**
     * With isFetch false no request is made and observers just receive whatever list was last
     * published, if any.
     */
    fun getAddress(isFetch: Boolean, userId: Int): LiveData<List<Address>> {
        if (isFetch) {
            fetchAddress(userId)
        }
        return dataAddress
    }

    private fun fetchAddress(userId: Int) {
        // If MyLoginService.instance is null, the safe call skips the request and nothing is
        // published.
        MyLoginService.instance?.addressList(userId)
                ?.enqueue(object : Callback<AddressListResponse> {
                    override fun onFailure(call: Call<AddressListResponse>?, t: Throwable?) {

                    }

                    override fun onResponse(call: Call<AddressListResponse>?, response: Response<AddressListResponse>?) {
                        // A null body, success false or null data all leave dataAddress unchanged,
                        // so observers keep the previous list.
                        response?.body()?.let { resultResponse ->
                            if (resultResponse.success) {
                                resultResponse.data?.let {
                                    // Map the response models to Address items off the main thread
                                    object : AsyncTask<List<AddressListModel>, Unit, List<Address>>() {

                                        /**
                                         * params[0] is the data list given to execute, and null
                                         * elements are skipped, so three models with one null
                                         * yield two addresses.
                                         */
                                        override fun doInBackground(vararg params: List<AddressListModel>?): List<Address> {
                                            val listAddress = mutableListOf<Address>()
                                            params[0]?.forEach {
                                                // The fourth argument joins province, city, county
                                                // and detailed address with no separator, and each
                                                // null part becomes empty, so "P", "C", null and "D"
                                                // give "PCD". The default flag is true only when
                                                // isDefault is 1, so 0 or null give false.
                                                it?.let { type ->
                                                    listAddress.add(Address(
                                                            type.id,
                                                            type.receiver ?: "",
                                                            type.phone ?: "",
                                                            "${type.province ?: ""}${type.city ?: ""}${type.county ?: ""}${type.detailedAddress ?: ""}",
                                                            type.isDefault == 1,
                                                            type.province ?: "",
                                                            type.city ?: "",
                                                            type.county ?: "",
                                                            type.detailedAddress ?: ""
                                                    ))
                                                }
                                            }
                                            return listAddress
                                        }

                                        /**
                                         * onPostExecute runs on the main thread, which allows
                                         * setting value directly; an empty data list still
                                         * publishes an empty list.
                                         */
                                        override fun onPostExecute(result: List<Address>?) {
                                            result?.let { datas ->
                                                dataAddress.value = datas
                                            }
                                        }

                                    }.execute(it)
                                }
                            }
                        }
                    }

                })
    }

    private val dataSetDefault = MutableLiveData<BaseResponse>()

    /**
     * id and type are passed to defaultAddress unchanged, and the outcome is read from the
     * published BaseResponse.
     */
    fun setDefault(isFetch: Boolean, userId: Int, id: Int, type: Int): LiveData<BaseResponse> {
        if (isFetch) {
            fetchSetDefault(userId, id, type)
        }
        return dataSetDefault
    }

    private fun fetchSetDefault(userId: Int, id: Int, type: Int) {
        MyLoginService.instance?.defaultAddress(userId, id, type)
                ?.enqueue(object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

                    }

                    override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                        // Retrofit runs this callback on the Android main thread, so assigning
                        // value is allowed; a null body publishes nothing.
                        response?.body()?.let { resultResponse ->
                            dataSetDefault.value = resultResponse
                        }
                    }

                })
    }

    private val dataDelete = MutableLiveData<BaseResponse>()

    fun delete(isFetch: Boolean, userId: Int, id: Int): LiveData<BaseResponse> {
        if (isFetch) {
            fetchDelete(userId, id)
        }
        return dataDelete
    }

    private fun fetchDelete(userId: Int, id: Int) {
        MyLoginService.instance?.addressDelete(userId, id)
                ?.enqueue(object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

                    }

                    override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                        response?.body()?.let { resultResponse ->
                            dataDelete.value = resultResponse
                        }
                    }

                })
    }

}
