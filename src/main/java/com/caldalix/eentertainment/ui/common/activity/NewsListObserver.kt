/*
 * Handles a news-list response. It ends refreshing, records the total page count and hands the
 * list data to NewsListLoadTask for conversion.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.arch.lifecycle.Observer

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse

internal class NewsListObserver(
        val activity: TraineeNewsListBaseActivity
) : Observer<GetCommoncontentListResponse> {
    override fun onChanged(response: GetCommoncontentListResponse?) {
        // Refreshing stops even for null or unsuccessful responses, which are otherwise ignored.
        activity.stopRefreshing()
        if(response != null && response.success){
            activity.mPageController.totalPages = response.totalPage
            val list = response.data
            if(list != null) {
                NewsListLoadTask(this).execute(list)
            }
        }
    }
}
