/*
 * Converts one page of star records into SelectTopicStar rows off the main thread, then appends
 * them in onPostExecute, which runs on the main thread where the list and adapter may be touched.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.net.GetNoAidStarModel

@SuppressLint("StaticFieldLeak")
internal class NoAidStarLoadTask(private val observer: UnfollowedStarObserver) : AsyncTask<List<GetNoAidStarModel>, Void, List<SelectTopicStar>>() {
    override fun doInBackground(vararg params: List<GetNoAidStarModel>?): List<SelectTopicStar> {
        val result = ArrayList<SelectTopicStar>()
        // A null list or null entries add nothing, and a missing name or picture URL becomes an
        // empty string, so the result is an empty list rather than null.
        params[0]?.let {
            for (item in it) {
                item?.let {
                    result.add(SelectTopicStar(2, it.starId, it.starName ?: "", false,
                            it.picUrl ?:""))
                }
            }
        }
        return result
    }

    override fun onPostExecute(result: List<SelectTopicStar>?) {
        result?.let {
            val position = observer.activity.mList.size
            observer.activity.mList.addAll(result)
            observer.activity.mAdapter.notifyItemRangeInserted(position, it.size)
        }
    }
}
