/*
 * Shows a full-width dialog with a transparent background for entering a group announcement. OK
 * trims the text and rejects it when empty or longer than 30 characters, with a toast in each
 * case. Otherwise it dismisses the dialog and passes the trimmed text to the callback given to
 * newInstance.
 */
package com.caldalix.eentertainment.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.caldalix.eentertainment.R
import com.caldalix.ui.showToast

class EditGroupAnnouncementDialog : DialogFragment(), View.OnClickListener {

    /**
     * Kept as a field so onClick can read the text after onCreateView has finished.
     */
    private lateinit var mInputName: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_edit_group_announcement, container, false)

        mInputName = rootView.findViewById(R.id.inputName)
        val btnCancel = rootView.findViewById<Button>(R.id.btnCancel)
        val btnOk = rootView.findViewById<Button>(R.id.btnOk)


        btnCancel.setOnClickListener(this)
        btnOk.setOnClickListener(this)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog.window
        // The dialog's window is changed in onStart, when it exists, so the dialog spans the
        // screen width.
        window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCancel -> {
                dismiss()
            }
            R.id.btnOk -> {
                // Trimming makes input of only spaces count as empty, and "  abc  " counts as 3
                // characters.
                val inputTxt = mInputName.text.toString().trim()

                if (inputTxt.isEmpty()) {
                    context?.let {
                        showToast(it, "请输入群公告")
                    }
                    return
                }

                // The length is counted in UTF-16 chars: 30 passes and 31 is rejected.
                if (inputTxt.length > 30) {
                    context?.let {
                        showToast(it, "不多于30个字符")
                    }
                    return
                }

                // Dismissing comes before the callback, so the callback runs as the dialog closes.
                dismiss()
                if (::onOkClick.isInitialized) {
                    onOkClick(inputTxt)
                }
            }
        }
    }

    /**
     * Set only by newInstance. Without it, OK only dismisses the dialog.
     */
    private lateinit var onOkClick: (String) -> Unit

    companion object {
        fun newInstance(onOkClick: (String) -> Unit): EditGroupAnnouncementDialog {
            return EditGroupAnnouncementDialog().apply {
                this.onOkClick = onOkClick
            }
        }
    }
}
