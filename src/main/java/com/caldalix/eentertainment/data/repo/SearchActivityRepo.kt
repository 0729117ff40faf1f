/*
 * Loads saved search history off the main thread and publishes it through one shared LiveData.
 * getHistorySearch returns that LiveData at once. When isFetch is true, it first starts an
 * AsyncTask that reads a pipe-separated string from the default shared preferences, splits it into
 * HistorySearch items and sets the list back on the main thread.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.AsyncTask
import android.preference.PreferenceManager

import com.caldalix.eentertainment.data.HistorySearch

class SearchActivityRepo {

    private val dataHistorySearch = MutableLiveData<List<HistorySearch>>()

    fun getHistorySearch(isFetch: Boolean, context: Context): LiveData<List<HistorySearch>> {
        if (isFetch) {
            fetchHistorySearch(context)
        }
        return dataHistorySearch
    }

    @SuppressLint("StaticFieldLeak")
    private fun fetchHistorySearch(context: Context) {
        object : AsyncTask<Unit, Unit, List<HistorySearch>>() {

            override fun doInBackground(vararg params: Unit?): List<HistorySearch> {
                val historySearchList = ArrayList<HistorySearch>()
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("PK_HISTORY_KEYWORD", "")
                        .split("|")
                        .forEach {
                            // Drops empty pieces. A missing key gives "", which splits into one
                            // empty piece, and "a||b|" yields only a and b.
                            if (it.isNotEmpty()) {
                                historySearchList.add(HistorySearch(it))
                            }
                        }
                return historySearchList
            }

            override fun onPostExecute(result: List<HistorySearch>?) {
                result ?: return
                dataHistorySearch.value = result
            }
        }.execute()
    }
}
