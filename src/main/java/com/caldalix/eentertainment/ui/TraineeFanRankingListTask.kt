/*
 * Converts one page of trainee fan-ranking models into FanRanking rows off the main thread, then
 * merges them into the activity's list, matching FanRankingListTask but for the trainee model
 * type. TraineeFanRankingResponseObserver launches it, and onPostExecute uses the activity's page
 * controller to choose between replacing and appending.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.caldalix.eentertainment.data.FanRanking
import com.caldalix.eentertainment.data.net.TraineeFansCoinsRankModel

@SuppressLint("StaticFieldLeak")
internal class TraineeFanRankingListTask(private val observer: TraineeFanRankingResponseObserver) : AsyncTask<List<TraineeFansCoinsRankModel?>, Void, List<FanRanking>>() {
    override fun doInBackground(vararg p0: List<TraineeFansCoinsRankModel?>): List<FanRanking> {
        val list = mutableListOf<FanRanking>()
        // Each non-null model becomes one row; a null URL or nickname turns into an empty string,
        // the fourth argument is fixed at 1, and the sixth is true when the model's userId equals
        // the stored user id.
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
                // A first page resets the list and the loading layout; for a later page, appending
                // 30 rows to 60 existing ones notifies an insert of 30 at position 60, while an
                // empty result is ignored.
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
