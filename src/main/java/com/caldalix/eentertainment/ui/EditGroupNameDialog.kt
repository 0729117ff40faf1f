/*
 * Collects a group name in a full-width dialog and hands it to a callback. newInstance stores the
 * callback, onCreateView inflates the layout and routes both buttons to onClick, onStart widens
 * the window, and onClick checks the trimmed input before dismissing and calling back.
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

class EditGroupNameDialog : DialogFragment(), View.OnClickListener {

    companion object {

        fun newInstance(onOkClick: (String) -> Unit): EditGroupNameDialog {
            return EditGroupNameDialog().apply {
                this.onOkClick = onOkClick
            }
        }
    }

    /**
     * Only newInstance sets this. Without it, as in a dialog the system rebuilt, OK only
     * dismisses the dialog.
     */
    private lateinit var onOkClick: (String) -> Unit
    private lateinit var mInputName: EditText
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.dialog_edit_group_name, container, false)
        mInputName = v.findViewById(R.id.inputName)
        val btnCancel = v.findViewById<Button>(R.id.btnCancel)
        val btnOK = v.findViewById<Button>(R.id.btnOK)
        btnCancel.setOnClickListener(this)
        btnOK.setOnClickListener(this)
        return v
    }

    /**
     * This runs once the dialog's window exists. Setting the width to MATCH_PARENT and clearing
     * the window background leaves only the inflated layout's own background visible.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window.apply {
            attributes.width = width
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            null -> {
            }
            R.id.btnCancel -> {
                dismiss()
            }
            // The input is trimmed before both checks and before it is passed on, so "  abc  "
            // arrives as "abc". Blank input, or more than 10 characters after trimming, shows a
            // toast and keeps the dialog open.
            R.id.btnOK -> {
                val text = mInputName.text.toString()
                val trimed = text.trim()
                when {
                    trimed.isEmpty() -> {
                        context?.let { showToast(it, "请输入群名称") }
                    }
                    trimed.length > 10 -> {
                        context?.let { showToast(it, "不多于10个字符") }
                    }
                    else -> {
                        // The dialog is dismissed before the callback runs, so the callback sees
                        // it already closed.
                        dismiss()
                        if (::onOkClick.isInitialized) {
                            onOkClick(trimed)
                        }
                    }
                }
            }
        }
    }
}
