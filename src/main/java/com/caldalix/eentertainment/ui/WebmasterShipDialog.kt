/*
 * Asks for a shipping company and a tracking number, then passes both to the callback given to
 * newInstance. The spinner is built in onCreateView over compayList, so that list must be filled
 * before the view is created. Each pick copies the entry's "name" into mCompany. Pressing OK
 * checks that a company and a bill number are present, dismisses the dialog, and calls the
 * callback.
 */
package com.caldalix.eentertainment.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.SimpleAdapter
import android.widget.Spinner
import com.caldalix.eentertainment.R
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil

class WebmasterShipDialog : DialogFragment(), View.OnClickListener {

    companion object {
        private const val TAG = "WebmasterShip"
        /**
         * This is the only place that sets mOnOkClick; a dialog built any other way throws when OK
         * is pressed because the lateinit is unset.
         */
        fun newInstance(onOkClick: (company: String, orderNo: String) -> Unit): WebmasterShipDialog {
            return WebmasterShipDialog().apply { mOnOkClick = onOkClick }
        }
    }

    private lateinit var mInputBill: EditText
    private lateinit var mSpinnerCompany1: Spinner
    private lateinit var mCompanyAdapter: SimpleAdapter
    /**
     * Each entry needs a "name" String; "id" is only logged.
     */
    var compayList: ArrayList<Map<String, Any?>> = ArrayList()
    /**
     * This stays empty until the spinner reports a selection, and OK is blocked while it is empty.
     */
    private var mCompany = ""

    private lateinit var mOnOkClick: (company: String, orderNo: String) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_webmaster_ship, container, false)
        mSpinnerCompany1 = view.findViewById(R.id.spinnerCompany1)
        val btnOk = view.findViewById<Button>(R.id.btnOk)
        mInputBill = view.findViewById(R.id.inputBill)

        mCompanyAdapter = SimpleAdapter(context, compayList, android.R.layout.simple_list_item_1,
                arrayOf("name"), intArrayOf(android.R.id.text1))
        mSpinnerCompany1.adapter = mCompanyAdapter
        mSpinnerCompany1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                val company = compayList[position]
                LogUtil.w(TAG, "${company["name"]}-${company["id"]}")

                // A non-String "name" makes this cast throw.
                mCompany = company["name"] as String
            }
        }

        btnOk.setOnClickListener(this)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog to full width and clears the default frame, so only the layout's
        // own background shows.
        dialog.window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnOk -> {
                val bill = mInputBill.text.toString()
                // The company is checked before the bill, so only the first missing field is
                // toasted.
                if (mCompany.isEmpty()) {
                    context?.let { showToast(it, "选择物流公司") }
                    return
                }
                if (bill.isEmpty()) {
                    context?.let { showToast(it, "输入物流单号") }
                    return
                }

                dismiss()
                mOnOkClick(mCompany, bill)
            }
        }
    }
}
