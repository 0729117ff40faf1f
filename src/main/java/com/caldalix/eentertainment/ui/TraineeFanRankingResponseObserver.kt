/*
 * Handles trainee fan-ranking responses the same way as FanRankingResponseObserver: it ends the
 * refresh, stores the total page count on success and passes non-null data to
 * TraineeFanRankingListTask.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer

import com.caldalix.eentertainment.data.net.TraineeFansCoinsRankResponse
import com.caldalix.util.LogUtil

internal class TraineeFanRankingResponseObserver(val activity: FanRankingListActivity) : Observer<TraineeFansCoinsRankResponse> {
    override fun onChanged(response: TraineeFansCoinsRankResponse?) {
        LogUtil.w("FanRanking", "1111111111111111111111111111111111")
        // Runs before the success check, so a null or failed response still ends the refresh
        // indicator.
        activity.stopRefreshing()
        if (response != null && response.success) {
            activity.mPageController.totalPages = response.totalPage
            // A null data field on the first page empties the list and shows content; later pages
            // with null data leave the list as it is.
            if (response.data == null) {
                if (activity.mPageController.isFirstPage) {
                    activity.mList.clear()
                    activity.mLoadingLayout1?.showContent()
                    activity.displayContent()
                    activity.mAdapter.notifyDataSetChanged()
                }
            } else {
                response.data?.let { TraineeFanRankingListTask(this).execute(it) }
            }
        }

    }

}
