/*
 * Base for activities that react to a forced check-out. Each instance adds itself to
 * ActivityCollector on creation and removes itself on destruction. While resumed, it listens for
 * the CHECK_OUT action through LocalBroadcastManager. On receipt it drops PK_USER_ID from the
 * default preferences, and for type 2 it shows a dialog that calls ActivityCollector.finishAll()
 * and opens Main2Activity.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.caldalix.eentertainment.ui.Main2Activity
import com.caldalix.util.ActivityCollector

open class BaseActivity : AppCompatActivity() {

    /**
     * Inner so that it can build the dialog on the enclosing activity.
     */
    inner class CheckOutReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null)
                return

            // 清除本地持久数据
            PreferenceManager.getDefaultSharedPreferences(context).edit().run {
                // Runs for every check-out type, before the type is read, so the stored id is
                // removed even when no dialog appears.
                remove("PK_USER_ID")
                apply()
            }

            // 2: the account was logged in on another device
            when (intent.getIntExtra("IK_CHECK_OUT_TYPE", 1)) {
                // A missing extra reads as 1, which, like any value other than 2, only clears the
                // id.
                2 -> {
                    AlertDialog.Builder(this@BaseActivity)
                            .setTitle("提示")
                            .setMessage("您的账号已在其他设备上登录")
                            .setCancelable(false)
                            .setPositiveButton("确定", { dialog, which ->
                                ActivityCollector.finishAll()

                                this@BaseActivity.startActivity(Intent(this@BaseActivity, Main2Activity::class.java))
                            })
                            .show()
                }
            }
        }
    }

    /**
     * Non-null only between onResume and onPause, so only a resumed activity receives the
     * broadcast. The null check in onResume prevents a second registration, and onPause resets the
     * field so the next resume registers a fresh receiver.
     */
    private var mCheckOutReceiver: CheckOutReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this)
    }

    override fun onResume() {
        super.onResume()

        if (mCheckOutReceiver == null) {
            mCheckOutReceiver = CheckOutReceiver()
            LocalBroadcastManager.getInstance(this).registerReceiver(mCheckOutReceiver!!,
                    IntentFilter("com.caldalix.eentertainment.CHECK_OUT"))
        }
    }

    override fun onPause() {
        super.onPause()

        if (mCheckOutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCheckOutReceiver!!)
            mCheckOutReceiver = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        ActivityCollector.removeActivity(this)
    }
}
