/*
 * Shows the second login layout and underlines the terms text.
 */
package com.caldalix.eentertainment.ui

import android.graphics.Paint
import android.os.Bundle

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_login_2.*

class Login2Activity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before txtTerms is used, because the synthetic view is looked up in this
        // layout.
        setContentView(R.layout.activity_login_2)
        // OR-ing keeps every other paint flag and adds the
        // underline.
        txtTerms.paint.flags = txtTerms.paint.flags or Paint.UNDERLINE_TEXT_FLAG
    }
}
