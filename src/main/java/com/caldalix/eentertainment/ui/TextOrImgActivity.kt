/*
 * Only inflates activity_text_or_img as its content view, adding nothing beyond BaseActivity's own
 * onCreate handling.
 */
package com.caldalix.eentertainment.ui

import android.os.Bundle

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.BaseActivity

class TextOrImgActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_or_img)
    }
}
