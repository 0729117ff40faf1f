/*
 * Receives responses for unfollowed entries, copies the reported page count into the activity's
 * page controller, and hands the data to the load task that matches the response type, which
 * appends it to the list.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetAidTrainneResponse
import com.caldalix.eentertainment.data.net.GetNoAidStarResponse

internal class UnfollowedStarObserver(val activity: SelectTopicStarListActivity) : Observer<BaseResponse> {
    override fun onChanged(it: BaseResponse?) {
        // This runs before any checks so the load-more indicator stops even for null, failed or
        // unrecognised responses.
        activity.mSrl1.finishLoadMore()
        if (it != null) {
            if (it is GetNoAidStarResponse) {
                if (it.success) {
                    activity.mPageController.totalPages = it.totalPage
                    it.data?.let {
                        NoAidStarLoadTask(this).execute(it)
                    }
                }
            } else if (it is GetAidTrainneResponse) {
                if (it.success) {
                    activity.mPageController.totalPages = it.totalPage
                    it.data?.let {
                        AidTrainneLoadTask(this).execute(it)
                    }
                }
            }
        }
    }
}
