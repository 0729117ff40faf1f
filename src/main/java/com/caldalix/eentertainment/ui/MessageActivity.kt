package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.ImageButton

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.MessageActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.TabBaseActivity

class MessageActivity : TabBaseActivity(), View.OnClickListener {

    private var mHasNewNotification: Boolean = false
    private var mHasNewMessage: Boolean = false
    private var mUserId: Int = 0
    private lateinit var mViewModel: MessageActivityViewModel
    private val mReceiver: BroadcastReceiver =

            object : BroadcastReceiver(){
                override fun onReceive(p0: Context?, p1: Intent?) {
                    // A broadcast with a null intent or a null action is ignored.
                    val action = p1?.action?: return
                    when(action){

                        "com.caldalix.eentertainment.ON_READ_NOTIFICATION","com.caldalix.eentertainment.ON_NOTIFICATION_DELETE"->{
                            // This re-queries with the stored user id. The observer set up in
                            // initData then updates the notification dot.
                            mViewModel.getNewMessage(true, mUserId)
                        }
                    }
                }
            }

    override fun initColors() {
        mNormalColor = "#070b34"
        mSelectedColor = "#070b34"
    }

    override fun setIndicatorWidth() {
        mIndicatorWidth = 15.0
    }

    override fun setTextSize() {
        mTextSize = 14.0f
    }

    override fun initTitleAndFragmentList() {
        // Titles and fragments are paired by index, so both lists must keep the same order.
        mTitleList.addAll(listOf("通知","消息"))
        mFragmentList.addAll(listOf(NotificationListFragment(),MessageListFragment()))
    }

    override fun  pageChange(position: Int){

    }

    override fun getMLayoutResId() = R.layout.activity_message

    override fun handleViews() {
        // These flags come from the intent extras read in initData. Both default to false when the
        // extra is absent.
        displayNewNotification(mHasNewNotification)
        displayNewMessage(mHasNewMessage)
        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener(this)
        val filter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_READ_NOTIFICATION")
            addAction("com.caldalix.eentertainment.ON_NOTIFICATION_DELETE")
        }
        // The actions here must match the cases in mReceiver's when. It stays registered until
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    override fun initData() {
        val intent = this.intent
        mHasNewNotification = intent.getBooleanExtra(HAS_NEW_NOTIFICATION,false)
        mHasNewMessage = intent.getBooleanExtra(HAS_NEW_MESSAGE,false)
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        // The user id falls back to 0 when no id has been stored.
        mUserId = preference.getInt("PK_USER_ID",0)
        mViewModel = ViewModelProviders.of(this).get(MessageActivityViewModel::class.java)
        mViewModel.getNewMessage(false,0).observe(this, Observer{
            // A null or false value hides the dot. Only an explicit true shows it.
            mHasNewNotification = it == true
            displayNewNotification(mHasNewNotification)
        })
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when(id){
            R.id.imgBtnBack->{
                this.finish()
            }
            else-> return
        }
    }

    private fun displayNewNotification(hasNew: Boolean) {
        val viewNewMsg1 = findViewById<View>(R.id.viewNewMsg1)
        // INVISIBLE hides the dot but keeps its layout space.
        viewNewMsg1.visibility = if (hasNew) View.VISIBLE else View.INVISIBLE
    }

    fun displayNewMessage(hasNew: Boolean) {
        val viewNewMsg1 = findViewById<View>(R.id.viewNewMsg2)
        viewNewMsg1.visibility = if (hasNew) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        const val HAS_NEW_MESSAGE = "HAS_NEW_MESSAGE"
        const val HAS_NEW_NOTIFICATION = "HAS_NEW_NOTIFICATION"
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }
}
