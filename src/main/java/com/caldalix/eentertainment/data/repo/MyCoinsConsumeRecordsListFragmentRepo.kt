/*
 * Builds a list of consume records in a background AsyncTask and publishes it through a LiveData
 * holder. getConsumeRecord returns that holder on every call and starts the task only when isFetch
 * is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.ConsumeRecord

class MyCoinsConsumeRecordsListFragmentRepo {
    private val dataConsumeRecord = MutableLiveData<List<ConsumeRecord>>()

    fun getConsumeRecord(isFetch: Boolean): LiveData<List<ConsumeRecord>> {
        if (isFetch)
            fetchConsumeRecord()
        return dataConsumeRecord
    }

    private fun fetchConsumeRecord() {
        object : AsyncTask<Unit, Void, List<ConsumeRecord>>() {
            override fun doInBackground(vararg p0: Unit?): List<ConsumeRecord> {
                val data = ArrayList<ConsumeRecord>()
                // The range 1..10 is inclusive, so this gives ten identical records with the same
                // number, time text and amount 50.
                for (i in 1..10) {
                    data.add(ConsumeRecord("215487529541254", "2018-02-03 13:00", 50))
                }
                return data
            }

            /**
             * Runs on the main thread, where setting value is allowed. Each run replaces the whole
             * list.
             */
            override fun onPostExecute(result: List<ConsumeRecord>?) {
                result?.let {
                    dataConsumeRecord.value = result
                }
            }
        }.execute()
    }
}
