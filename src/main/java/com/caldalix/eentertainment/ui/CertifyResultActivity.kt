/*
 * Shows the outcome of a certification application, based on an integer state passed in the
 * launching Intent, and offers one button whose action depends on that state. initData reads the
 * state and the denial reason, and initViews uses them. It picks the image, text, icon and button
 * label for states 0, 1 and 2. onClick branches on the same stored state, so it either just closes
 * the screen or opens the info input screen to apply again.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity

class CertifyResultActivity : SimpleBaseActivity(),View.OnClickListener {

    companion object {
        /**
         * Intent extra keys under which a launching screen puts the state int and the denial text.
         */
        const val APPLICATION_STATE = "APPLICATION_STATE"
        const val DENIAL_REASON = "DENIAL_REASON"
    }

    private var mState = 0
    private var mDenialReason = ""

    override fun initData() {
        val intent = intent
        // A missing extra defaults to 0, the under-review state. A missing reason becomes an empty
        // string, which state 2 would show as blank text.
        mState = intent.getIntExtra(APPLICATION_STATE, 0)
        mDenialReason = intent.getStringExtra(DENIAL_REASON) ?: ""
    }

    override fun initViews() {

        mTvToolbarTitle?.text = "认证结果"

        // 0: under review, 1: approved, 2: denied
        when(mState) {
            0 -> {
                findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.application_state_waiting)
                findViewById<TextView>(R.id.txtResult).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_smile,0,0,0)
                findViewById<TextView>(R.id.txtResult).text = "您的资料还在审核中，请耐心等待！"
                findViewById<Button>(R.id.btnNext).text = "确定"
            }
            1 -> {
                findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.application_state_completed)
                findViewById<TextView>(R.id.txtResult).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_smile,0,0,0)
                findViewById<TextView>(R.id.txtResult).text = "您的资料审核完成"
                findViewById<Button>(R.id.btnNext).text = "确定"
            }
            2 -> {
                findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.application_state_denied)
                findViewById<TextView>(R.id.txtResult).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_denied,0,0,0)
                // Only the denied branch recolors the result text and reveals txtDenied; the other
                // states keep the layout's defaults.
                findViewById<TextView>(R.id.txtResult).setTextColor(Color.parseColor("#f34772"))
                findViewById<TextView>(R.id.txtResult).text = mDenialReason

                findViewById<TextView>(R.id.txtDenied).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnNext).text = "重新申请"
            }
        }

        // The listener is set for every state, but a value outside 0 to 2 matches no branch here
        // or in onClick, so the button then does nothing.
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btnNext -> {
                when(mState) {
                    0,
                    1 -> finish()
                    2 -> {
                        // Opens WebmasterPrivilegeInputInfoActivity to apply again, then finishes
                        // this screen so pressing back does not return to it.
                        startActivity(Intent(this, WebmasterPrivilegeInputInfoActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_certify_result
    }
}
