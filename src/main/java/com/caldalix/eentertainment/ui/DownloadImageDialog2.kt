/*
 * Shows a dialog offering to save an image. Tapping the background or cancel only dismisses it.
 * Tapping save runs onSaveClick, if the caller set it, and then dismisses.
 */
package com.caldalix.eentertainment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.dialog.BaseDialog

class DownloadImageDialog2 : BaseDialog(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_download_image, container, false)
    }

    /**
     * this.view is the view that onCreateView returned, so it is non-null here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //添加点击事件
        this.view!!.findViewById<RelativeLayout>(R.id.rl_bg).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_cancle).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rl_bg -> {
                dismiss()
            }
            R.id.btn_save -> {
                // With no callback set, save behaves like cancel.
                onSaveClick?.invoke()
                dismiss()
            }
            R.id.btn_cancle -> {
                dismiss()
            }
        }
    }

    /**
     * Set by the caller after newInstance and before the user taps save.
     */
    var onSaveClick: (() -> Unit)? = null

    companion object {
        fun newInstance(): DownloadImageDialog2 {
            return DownloadImageDialog2()
        }
    }
}
