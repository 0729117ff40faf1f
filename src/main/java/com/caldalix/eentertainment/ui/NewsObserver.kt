/*
 * Receives each news page response and ends the refresh indicator whatever the outcome. For a
 * successful response it records the total page count before handing the items to NewsLoadTask.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer

import com.caldalix.eentertainment.data.net.GetStarNewsResponse

internal class NewsObserver(val fragment: TraineeVideoFragment) : Observer<GetStarNewsResponse> {

    override fun onChanged(response: GetStarNewsResponse?) {
        fragment.stopRefreshing()
        if (response != null && response.success) {
            fragment.mPageController.totalPages = response.totalPage
            response.data?.let { NewsLoadTask(this).execute(it) }
        }
    }
}
