/*
 * Collects withdrawal bank-card details in a form and returns them to the screen that started it.
 * On OK the fields are checked in order, and the first invalid one shows a toast and stops. Once
 * all four pass, they are placed in a result Intent under the companion's keys and the activity
 * finishes with RESULT_OK.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast

class WithdrawBankCardInfoActivity : SimpleBaseActivity(), View.OnClickListener {
    override fun initData() {

    }

    override fun initViews() {
        mTvToolbarTitle?.text = "提现银行卡信息"

        findViewById<Button>(R.id.btnOk).setOnClickListener(this)
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_withdraw_bank_card_info
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnOk -> {
                val name = findViewById<EditText>(R.id.inputName).text.toString()
                if (name.isEmpty()) {
                    showToast(this, "请输入正确的持卡人姓名")
                    return
                }
                val backCard = findViewById<EditText>(R.id.inputBankCard).text.toString()
                // Only the length is checked, so "123456789" is rejected while any ten characters
                // pass.
                if (backCard.length < 10) {
                    showToast(this, "请输入正确的银行卡卡号")
                    return
                }
                val bank = findViewById<EditText>(R.id.inputBank).text.toString()
                if (bank.isEmpty()) {
                    showToast(this, "请输入正确的所属银行")
                    return
                }
                val phone = findViewById<EditText>(R.id.inputPhone).text.toString()
                // Requires exactly 11 characters; the content itself is not checked.
                if (phone.length != 11) {
                    showToast(this, "请输入正确的手机号")
                    return
                }
                val data = Intent()
                data.putExtra(NAME, name)
                data.putExtra(BANK_CARD, backCard)
                data.putExtra(BANK, bank)
                data.putExtra(PHONE, phone)
                // WithdrawActivity's onActivityResult reads these extras only for RESULT_OK with
                // non-null data.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * Extra keys shared with WithdrawActivity, which reads them back by the same constants.
     */
    companion object {
        const val NAME = "NAME"
        const val BANK_CARD = "BANK_CARD"
        const val BANK = "BANK"
        const val PHONE = "PHONE"
    }
}
