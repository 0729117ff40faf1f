/*
 * Handles the view model's answer on whether a tapped paid video may be played. It first ends the
 * loading indicator, then either opens the remembered video or asks the user to buy membership.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.support.v7.app.AlertDialog

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.ui.loader.LatteLoader

internal class FreeObserver(val fragment: TraineeVideoFragment) : Observer<GetCommoncontentDetilResponse> {

    override fun onChanged(response: GetCommoncontentDetilResponse?) {
        LatteLoader.stopLoading()
        response?.also {
            // The prompt cannot be dismissed with back; its positive button leads to renewal
            // through RenewClickListener.
            if (!it.isShow) {
                AlertDialog.Builder(fragment.mContext).setTitle("提示")
                        .setMessage("您需要开通会员才能观看")
                        .setCancelable(false)
                        .setPositiveButton("确定", RenewClickListener(this))
                        .setNegativeButton("取消", CancelClickListener).show()
            } else {
                // mGoToVideo was set by the fragment's tap handler; if it is null, nothing opens.
                fragment.mGoToVideo?.also { fragment.goToVideo(it) }
            }
        }
    }
}
