/*
 * Handles the access-check result for a non-free video. It hides the loading indicator, then opens
 * the video that the activity remembered in mGoToVideo when isShow is true. Otherwise it shows a
 * membership prompt whose positive button leads to VIP renewal.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.arch.lifecycle.Observer
import android.support.v7.app.AlertDialog

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.ui.loader.LatteLoader

internal class DetailObserver(
        val activity: TraineeNewsListBaseActivity
) : Observer<GetCommoncontentDetilResponse> {
    override fun onChanged(response: GetCommoncontentDetilResponse?) {
        // Stops the loader shown before getIsFree was called. This happens even when the response
        // is null, so the spinner never stays up.
        LatteLoader.stopLoading()
        if(response != null){
            if(response.isShow){
                val news = activity.mGoToVideo
                // The video is read from the activity at delivery time, so it is the most recently
                // tapped one.
                if(news != null){
                    activity.goToVideo(news)
                }
            }
            else{
                // The dialog is not cancelable, so the user must choose: the positive button opens
                // renewal and the negative button only closes the dialog.
                AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("您需要开通会员才能观看")
                        .setCancelable(false)
                        .setPositiveButton("确定", VipRenewalClickListener(this))
                        .setNegativeButton("取消", CancelClickListener)
                        .show()
            }
        }
    }
}
