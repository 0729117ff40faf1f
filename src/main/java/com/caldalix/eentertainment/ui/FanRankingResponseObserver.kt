/*
 * Receives star fan-ranking responses from the view model's LiveData, updates the page count, and
 * hands non-null data to FanRankingListTask for conversion.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer

import com.caldalix.eentertainment.data.net.FansCoinsRankResponse

internal class FanRankingResponseObserver(val activity: FanRankingListActivity) : Observer<FansCoinsRankResponse> {
    override fun onChanged(response: FansCoinsRankResponse?) {
        // Refreshing stops for every response, including null or failed ones, which otherwise
        // leave the list untouched.
        activity.stopRefreshing()
        if (response != null && response.success) {
            activity.mPageController.totalPages = response.totalPage
            // With no data, the first page clears the list and shows the empty content; on later
            // pages nothing changes.
            if (response.data == null) {
                if (activity.mPageController.isFirstPage) {
                    activity.mList.clear()
                    activity.mLoadingLayout1?.showContent()
                    activity.displayContent()
                    activity.mAdapter.notifyDataSetChanged()
                }
            } else {
                response.data?.let { FanRankingListTask(this).execute(it) }
            }
        }

    }

}
