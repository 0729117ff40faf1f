/*
 * Converts raw news models into News items off the main thread, then merges them into the
 * fragment's list on the main thread. NewsObserver starts it, and the task reaches the fragment's
 * list, adapter and page controller through that observer.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.net.GetStarNewsModel
import com.caldalix.eentertainment.util.toDuration

@SuppressLint("StaticFieldLeak")
internal class NewsLoadTask(private val observer: NewsObserver) : AsyncTask<List<GetStarNewsModel?>?, Void, List<News>?>() {

    /**
     * Only the first vararg is read.
     */
    override fun doInBackground(vararg params: List<GetStarNewsModel?>?): List<News> {
        val data = ArrayList<News>()
        // A null list gives an empty result.
        params[0]?.forEach {
            // Null entries are skipped. Missing title, summary, time, author and URL become empty
            // strings, and the flag built from isShowForVip is true only when that value is 0.
            if (it != null) {
                // Content type 2 stays 2, every other type is mapped to 1
                data.add(News(if (it.contentType != 2) 1 else 2,
                        it.contentId,
                        it.hp.toString(),
                        it.title ?: "",
                        it.summary ?: "",
                        it.hits,
                        0,
                        it.createTime ?: "",
                        it.videoTime.toDuration(),
                        0,
                        it.author ?: "",
                        it.isShowForVip == 0,
                        it.videoUrl ?: "",
                        it.isLike,
                        it.likes))
            }
        }
        return data
    }

    override fun onPostExecute(result: List<News>?) {
        result?.let {
            observer.fragment.run {
                // A first page replaces the list and redraws everything. Later pages append, e.g.
                // 10 existing items plus 10 new ones notify an insert at positions 10 through 19.
                if (mPageController.isFirstPage) {
                    mList.clear()
                    mList.addAll(it)
                    displayContent()
                    mAdapter.notifyDataSetChanged()
                } else {
                    // An empty later page changes nothing.
                    if (it.isNotEmpty()) {
                        val positionStart = mList.size
                        mList.addAll(it)
                        mAdapter.notifyItemRangeInserted(positionStart, it.size)
                    }
                }
            }
        }
    }
}
