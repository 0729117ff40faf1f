/*
 * Shows one MyAvatar and five buttons. Each button passes a fixed role value from 0 to 4 to the
 * avatar's resetRole, and initViews also gives the avatar a fixed image URL. No data is loaded.
 */
package com.caldalix.eentertainment.ui

import android.widget.Button

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.ui.common.view.MyAvatar

class TestActivity : SimpleBaseActivity() {
    override fun getMLayoutResId(): Int {
        return R.layout.activity_test
    }

    override fun initViews() {
        // Each click looks the avatar up again with findViewById instead of holding one reference.
        findViewById<Button>(R.id.btn_ordinary).setOnClickListener {
            findViewById<MyAvatar>(R.id.ma_main).resetRole(0)
        }
        findViewById<Button>(R.id.btn_trainee).setOnClickListener {
            findViewById<MyAvatar>(R.id.ma_main).resetRole(1)
        }
        findViewById<Button>(R.id.btn_webmaster).setOnClickListener {
            findViewById<MyAvatar>(R.id.ma_main).resetRole(2)
        }
        findViewById<Button>(R.id.btn_artist).setOnClickListener {
            findViewById<MyAvatar>(R.id.ma_main).resetRole(3)
        }
        findViewById<Button>(R.id.btn_institution).setOnClickListener {
            findViewById<MyAvatar>(R.id.ma_main).resetRole(4)
        }
        // The image is set once during view setup, independently of any role button pressed later.
        findViewById<MyAvatar>(R.id.ma_main).setAvatar("http://img1.gtimg.com/edu/pics/hv1/117/11/1249/81219147.jpg")
    }

    override fun initData() {
    }
}
