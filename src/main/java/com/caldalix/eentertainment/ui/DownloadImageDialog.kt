package com.caldalix.eentertainment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.dialog.BaseDialog

/**
 * The "save image" bottom dialog of the image browser. Every choice closes it; the listener then
 * hears the position chosen: POSITION_SAVE or POSITION_CANCEL (the backdrop closes it silently).
 */
class DownloadImageDialog(private val mOnItemClickListener: OnItemClickListener) : BaseDialog(), View.OnClickListener {

    fun interface OnItemClickListener {
        fun onClick(position: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_download_image, container, false)
        view.findViewById<RelativeLayout>(R.id.rl_bg).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_cancle).setOnClickListener(this)
        return view
    }

    override fun onClick(view: View?) {
        dismiss()
        when (view?.id) {
            R.id.btn_save -> mOnItemClickListener.onClick(POSITION_SAVE)
            R.id.btn_cancle -> mOnItemClickListener.onClick(POSITION_CANCEL)
        }
    }

    companion object {
        const val POSITION_CANCEL = 0
        const val POSITION_SAVE = 1
    }
}
