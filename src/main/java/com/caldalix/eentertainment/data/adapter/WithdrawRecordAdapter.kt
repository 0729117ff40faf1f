/*
 * Binds one withdrawal record row: the bank name with a shortened card number, the state text, the
 * time, the service fee and the amount. The state turns green only for 已通过. Other states get back
 * the text colors taken from the first state view ever bound, because holders are recycled.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.WithdrawRecord
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import java.text.DecimalFormat

class WithdrawRecordAdapter(list: List<WithdrawRecord>) :
        CommonAdapter<WithdrawRecord>(list) {

    private val mPriceFormatter = DecimalFormat("0.00")
    private val mGreen = Color.parseColor("#ff669900")
    /**
     * Stays null until the first bind, which stores that view's text colors here for reuse.
     */
    private var mDefaultStateColors: ColorStateList? = null

    override fun getLayoutId(): Int = R.layout.item_withdraw_record

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val record = list[position]
        with(holder.itemView) {
            val txtBank = findViewById<TextView>(R.id.txtBank)

            // Card numbers longer than four characters show only the last four, so 6222021234
            // becomes bankName(1234). Shorter numbers are shown in full.
            if (record.bankCardNo.length > 4) {
                txtBank.text = "${record.bankName}(${record.bankCardNo.substring(record.bankCardNo.length - 4)})"
            } else {
                txtBank.text = "${record.bankName}(${record.bankCardNo})"
            }

            val txtState = findViewById<TextView>(R.id.txtState)
            txtState.text = record.state
            val defaultColors = mDefaultStateColors ?: txtState.textColors.also { mDefaultStateColors = it }
            // Setting the color on every bind matters because without the reset, a recycled row
            // that was once approved would stay green.
            if (record.state == "已通过") {
                txtState.setTextColor(mGreen)
            } else {
                txtState.setTextColor(defaultColors)
            }

            findViewById<TextView>(R.id.txtTime).text = record.time

            // Uses the two-decimal formatter, so a fee of 2.5 shows (服务费￥2.50).
            findViewById<TextView>(R.id.txtServiceFee).text =
                    "(服务费￥${mPriceFormatter.format(record.serviceFee)})"

            findViewById<TextView>(R.id.txtMoney).text = "￥${mPriceFormatter.format(record.money)}"
        }
    }
}
