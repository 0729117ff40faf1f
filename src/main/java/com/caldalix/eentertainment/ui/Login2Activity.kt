package com.caldalix.eentertainment.ui

import android.graphics.Paint
import android.os.Bundle

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_login_2.*

class Login2Activity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_2)
        // Assigning rather than OR-ing replaces every other paint flag, leaving only the
        // underline.
        txtTerms.paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }
}
