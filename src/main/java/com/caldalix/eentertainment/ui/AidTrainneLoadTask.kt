/*
 * Turns one page of trainee records into SelectTopicStar rows on a background thread, then appends
 * them to the activity's list on the main thread, which it reaches through the
 * UnfollowedStarObserver that started it.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.net.GetAidTrainneModel

@SuppressLint("StaticFieldLeak")
internal class AidTrainneLoadTask(private val observer: UnfollowedStarObserver) : AsyncTask<List<GetAidTrainneModel>, Void, List<SelectTopicStar>>() {
    override fun doInBackground(vararg params: List<GetAidTrainneModel>?): List<SelectTopicStar> {
        val result = ArrayList<SelectTopicStar>()
        params[0]?.let {
            for (item in it) {
                item?.let {
                    result.add(SelectTopicStar(2, it.id, it.name ?: "", false,
                            it.userUrl?:""))
                }
            }
        }
        return result
    }

    override fun onPostExecute(result: List<SelectTopicStar>?) {
        result?.let {
            // The size is read before addAll so the inserted range starts at the old end; for
            // example, 12 existing rows plus 30 new ones notify positions 12 to 41.
            val position = observer.activity.mList.size
            observer.activity.mList.addAll(result)
            observer.activity.mAdapter.notifyItemRangeInserted(position, it.size)
        }
    }
}
