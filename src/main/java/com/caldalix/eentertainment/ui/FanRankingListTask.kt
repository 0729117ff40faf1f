/*
 * Converts one page of star fan-ranking models into FanRanking rows on a background thread, then
 * merges them into the activity's list on the main thread. FanRankingResponseObserver starts it
 * with the response data, and onPostExecute reads the activity's page controller to decide between
 * replacing and appending.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.caldalix.eentertainment.data.FanRanking
import com.caldalix.eentertainment.data.net.FansCoinsRankModel

@SuppressLint("StaticFieldLeak")
internal class FanRankingListTask(private val observer: FanRankingResponseObserver) : AsyncTask<List<FansCoinsRankModel?>, Void, List<FanRanking>>() {
    override fun doInBackground(vararg p0: List<FansCoinsRankModel?>): List<FanRanking> {
        val list = mutableListOf<FanRanking>()
        // Null entries are skipped and a null URL or nickname becomes an empty string; the sixth
        // argument is true only for the entry whose userId matches the current user's id, and the
        // fourth is always 1.
        p0[0]?.forEach {
            if (it != null) {
                val fanRanking = FanRanking(it.sort, it.userUrl
                        ?: "", it.nickName
                        ?: "", 1, it.isFollow, it.userId == observer.activity.mUserId, it.userId, it.isVip, it.coinsCount)
                list.add(fanRanking)
            }
        }
        return list
    }

    override fun onPostExecute(result: List<FanRanking>?) {
        observer.activity.run {
            result?.let {
                // The first page replaces the whole list and shows content; a later page appends,
                // e.g. 30 existing rows plus 30 new ones notify an insert of 30 items at position
                // 30, and an empty later page changes nothing.
                if (mPageController.isFirstPage) {
                    mList.clear()
                    mList.addAll(result)
                    mLoadingLayout1?.showContent()
                    displayContent()
                    mAdapter.notifyDataSetChanged()
                } else if (!result.isEmpty()) {
                    val originSize = mList.size
                    mList.addAll(result)
                    mAdapter.notifyItemRangeInserted(originSize, result.size)
                }
            }

        }
    }

}
