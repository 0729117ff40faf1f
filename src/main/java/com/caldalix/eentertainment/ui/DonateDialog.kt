/*
 * Shows a dialog where the user enters how many coins to give away, out of the balance in
 * coinsIHave. A text watcher turns each edit of the input into coinsIDonate and shows a warning
 * while the amount exceeds the balance. OK checks the amount again, then dismisses the dialog and
 * passes the amount to the callback given to newInstance. Set coinsIHave before the view is
 * created, because it is shown only once, when the view is built.
 */
package com.caldalix.eentertainment.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.ui.showToast

class DonateDialog : DialogFragment(), View.OnClickListener {
    /**
     * Read into txtStar once in onCreateView, but read live by the watcher and onClick, so a later
     * change affects the checks and not the shown number.
     */
    var coinsIHave: Int = 0

    /**
     * Holds the last parsed input, or 0 when the field is empty or cannot be parsed.
     */
    private var coinsIDonate: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_donate, container, false)

        val txtStar = rootView.findViewById<TextView>(R.id.txtStar)
        val inputCount = rootView.findViewById<EditText>(R.id.inputCount)
        val txtWarning = rootView.findViewById<TextView>(R.id.txtWarning)
        val btnCancel = rootView.findViewById<Button>(R.id.btnCancel)
        val btnOk = rootView.findViewById<Button>(R.id.btnOk)


        txtStar.text = "${coinsIHave}"


        btnCancel.setOnClickListener(this)
        btnOk.setOnClickListener(this)

        // The watcher is kept in the tag so an earlier one can be removed before adding a new one
        if (inputCount.tag is TextWatcher) {
            inputCount.removeTextChangedListener(inputCount.tag as TextWatcher)
        }

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Starting at 0 makes a null editable count as no amount.
                var num = 0
                try {
                    if (editable != null) {
                        // An empty field, non-digits or a value beyond Int range such as
                        // "99999999999" throws and falls back to 0, while "-5" parses to -5 and is
                        // later rejected by the check in onClick.
                        num = editable.toString().toInt()
                    }
                } catch (e: NumberFormatException) {
                    num = 0
                    e.printStackTrace()
                }

                coinsIDonate = num
                // With coinsIHave 10, typing "12" shows the warning and "10" hides it; INVISIBLE
                // keeps the warning's space in the layout.
                txtWarning.visibility = if (coinsIDonate > coinsIHave) View.VISIBLE else View.INVISIBLE
            }
        }
        inputCount.addTextChangedListener(textWatcher)
        // Stored so the tag check above can find this watcher and remove it if the view is set up
        // again.
        inputCount.tag = textWatcher

        return rootView
    }

    override fun onStart() {
        super.onStart()
        dialog.window.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCancel -> {
                dismiss()
            }
            R.id.btnOk -> {
                // Rejects zero, which covers empty and unparsable input, and negative amounts.
                if (coinsIDonate <= 0) {
                    context?.let {
                        showToast(it, "请输入赠送数量")
                    }
                    return
                }
                if (coinsIDonate > coinsIHave) {
                    context?.let {
                        showToast(it, "您目前没有那么多榜币！")
                    }
                    return
                }
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing.
                dismiss()
                onOkClick(coinsIDonate)
            }
        }
    }

    /**
     * Must be created through newInstance, because OK with a valid amount reads this property
     * without an initialization check.
     */
    private lateinit var onOkClick: (Int) -> Unit

    companion object {
        fun newInstance(onOkClick: (Int) -> Unit): DonateDialog {
           return DonateDialog().apply {
               this.onOkClick = onOkClick
           }
        }
    }
}
