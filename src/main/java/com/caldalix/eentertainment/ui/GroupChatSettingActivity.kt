/*
 * Shows and edits the settings of one group chat, identified by the group id passed in the launch
 * intent. initData reads the intent extras and the stored user id, then attaches observers to the
 * view model's rename and dismiss results. initViews registers the MIMC listener before it asks
 * UserManager for the group info, and the reply is cached and drawn on the UI thread. Owner
 * status, taken from that reply, decides whether the rows can be edited and whether the bottom
 * button dismisses or quits the group. Results go out as local broadcasts, and onDestroy removes
 * both the listener and the receiver.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.GroupMember
import com.caldalix.eentertainment.data.net.QueryGroupInfoModel
import com.caldalix.eentertainment.data.net.QueryGroupInfoResponse
import com.caldalix.eentertainment.data.viewmodel.GroupChatSettingActivityViewModel
import com.caldalix.eentertainment.mimc.common.SimpleMIMCMsgListener
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil

class GroupChatSettingActivity : SimpleBaseActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "ChatSetting"

        /**
         * Public extra key, so a launching screen can pass the user's nickname, which is shown as
         * is in displayGroupInfo.
         */
        const val NICKNAME = "NICKNAME"

        private const val EDIT_GROUP_NAME_DIALOG_TAG = "EDIT_GROUP_NAME_DIALOG_TAG"
        private const val EDIT_GROUP_ANNOUNCEMENT_DIALOG_TAG = "EDIT_GROUP_ANNOUNCEMENT_DIALOG_TAG"
    }

    private var mGroupId = 0L
    private var mGroupName = ""
    private var mNickname = ""
    private var mUserId = 0

    private val mMemberList = ArrayList<GroupMember>()

    private var mGroupInfoModel: QueryGroupInfoModel? = null

    /**
     * Stays false until the group info reply arrives, so earlier clicks act as if the user is not
     * the owner: no edit dialogs, and the bottom button opens the quit dialog.
     */
    private var mIsOwner = false

    private lateinit var mViewModel: GroupChatSettingActivityViewModel

    private val mReceiver = MyReceiver()

    override fun getMLayoutResId() = R.layout.activity_group_chat_setting

    override fun initData() {
        val intent = intent
        mGroupId = intent.getLongExtra("GROUP_ID", 0L)
        mGroupName = intent.getStringExtra("GROUP_NAME")
        mNickname = intent.getStringExtra(NICKNAME)

        // Falls back to 0 when no user id is stored; this value decides ownership and is sent with
        // rename, dismiss and announcement updates.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(GroupChatSettingActivityViewModel::class.java)

        // The observer is attached through a call with false and placeholder arguments; onClick
        // later calls the same method with true and real ids, and the loader it shows is stopped
        // here.
        mViewModel.editGroupName(false, 0, 0L, "").observe(this, Observer {
            LatteLoader.stopLoading()
            // A null result only stops the loader; the cached name and the label stay as they
            // were.
            if (null != it) {
                mGroupName = it
                findViewById<TextView>(R.id.txtGroupName).text = it
                // Carries the group id and the new name, so other screens listening for this
                // action can update their copy of that group.
                val intent = Intent("com.caldalix.eentertainment.ON_EDIT_GROUP_NAME")
                intent.putExtra("IK_GROUP_ID", mGroupId)
                intent.putExtra("IK_GROUP_NAME", it)
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent)
            }
        })

        // Every non-null result shows its message, but the broadcast and finish only happen when
        // success is true.
        mViewModel.dismissGroup(false, 0, 0L).observe(this, Observer {
            LatteLoader.stopLoading()
            if (it != null) {
                this.showToast(it.msg ?: "")
                if (it.success) {
                    val intent = Intent("com.caldalix.eentertainment.ON_DISMISS_GROUP")
                    LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(intent)
                    finish()
                }
            }
        })
    }

    /**
     * Keeps the member count label current when a member is deleted on another screen; initViews
     * registers it and onDestroy unregisters it.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_DELETE_GROUP_MEMBER" -> {
                    // A missing count extra shows as 0.
                    val groupCount = intent.getIntExtra("IK_GROUP_COUNT", 0)
                    findViewById<TextView>(R.id.txtMember).text = groupCount.toString()
                }
            }
        }
    }

    /**
     * UserManager calls these methods with raw JSON, and each one moves to the UI thread with
     * runOnUiThread before touching views.
     */
    private val mOnHandleMIMCMsgListener = object : SimpleMIMCMsgListener() {
        override fun onHandleQueryGroupInfo(json: String?, isSuccess: Boolean) {
            LogUtil.w("QueryGroupInfo", "json=$json, isSuccess=$isSuccess")
            if (isSuccess) {
                // The model is stored before the hop to the UI thread; displayGroupInfo reads it
                // from the field, not from this local.
                val response = Gson().fromJson(json, QueryGroupInfoResponse::class.java)
                mGroupInfoModel = response.data
                runOnUiThread {
                    displayGroupInfo()
                }
            } else {
                runOnUiThread {
                    this@GroupChatSettingActivity.showToast("查询群信息失败")
                }
            }
        }

        // The loader is stopped in both branches; only success broadcasts the quit and closes the
        // screen.
        override fun onHandleQuitGroup(json: String?, isSuccess: Boolean) {
            LogUtil.w("QuitGroup", "json=$json, isSuccess=$isSuccess")
            runOnUiThread {
                LatteLoader.stopLoading()
                if (isSuccess) {
                    LocalBroadcastManager.getInstance(this@GroupChatSettingActivity)
                        .sendBroadcast(Intent("com.caldalix.eentertainment.ON_QUIT_GROUP"))
                    finish()
                } else {
                    this@GroupChatSettingActivity.showToast("退出群聊失败")
                }
            }
        }

        override fun onHandleUpdateGroup(json: String?, isSuccess: Boolean) {
            LogUtil.w("UpdateGroup", "json=$json, isSuccess=$isSuccess")
            runOnUiThread {
                LatteLoader.stopLoading()
                if (isSuccess) {
                    // The update reply is parsed as the same response type as a query and replaces
                    // the whole cached model, but only the announcement label is refreshed.
                    val response = Gson().fromJson(json, QueryGroupInfoResponse::class.java)
                    mGroupInfoModel = response.data
                    mGroupInfoModel?.topicInfo?.let {
                        findViewById<TextView>(R.id.txtAnnouncement).text = it.bulletin
                    }
                } else {
                    this@GroupChatSettingActivity.showToast("更新群公告失败")
                }
            }
        }
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "粉丝群设置"

        // The listener is set before the query is sent, so the reply has a handler when it
        // arrives.
        UserManager.getInstance()?.setHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
        UserManager.getInstance()?.queryGroupInfo(mGroupId.toString())

        findViewById<ConstraintLayout>(R.id.constraintLayoutGroupName).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.constraintLayoutAnnouncement).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.constraintLayoutMember).setOnClickListener(this)
        findViewById<Button>(R.id.btnAdd).setOnClickListener(this)

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_DELETE_GROUP_MEMBER")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mReceiver, intentFilter)
    }

    /**
     * Does nothing until a group info reply has been cached. The name shown comes from mGroupName,
     * that is, the intent or the last rename, not from the server model.
     */
    private fun displayGroupInfo() {
        mGroupInfoModel?.let {
            findViewById<TextView>(R.id.txtGroupName).text = mGroupName
            it.topicInfo?.let { topicInfo ->
                findViewById<TextView>(R.id.txtAnnouncement).text = topicInfo.bulletin
                // Compares the numeric user id as text, e.g. id 42 becomes "42" and must equal
                // ownerAccount exactly; a null topicInfo leaves mIsOwner as it was.
                mIsOwner = mUserId.toString() == topicInfo.ownerAccount
            }

            it.members?.let { members ->
                findViewById<TextView>(R.id.txtMember).text = members.size.toString()
            }

            findViewById<TextView>(R.id.txtNickname).text = mNickname

            // Owners see the edit arrows and the dismiss label; everyone else has the arrows
            // removed and sees the quit label.
            if (mIsOwner) {
                findViewById<ImageView>(R.id.imgArrowGroupName).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgArrowGroupAnnouncement).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnAdd).text = "解散该群聊"
            } else {
                findViewById<ImageView>(R.id.imgArrowGroupName).visibility = View.GONE
                findViewById<ImageView>(R.id.imgArrowGroupAnnouncement).visibility = View.GONE
                findViewById<Button>(R.id.btnAdd).text = "退出该群聊"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.constraintLayoutGroupName -> {
                // Non-owners get no dialog, which matches the arrows hidden in displayGroupInfo.
                if (mIsOwner) {
                    EditGroupNameDialog.newInstance {
                        LatteLoader.showLoading(this@GroupChatSettingActivity)
                        mViewModel.editGroupName(true, mUserId, mGroupId, it)
                    }.show(supportFragmentManager, EDIT_GROUP_NAME_DIALOG_TAG)
                }
            }
            R.id.constraintLayoutAnnouncement -> {
                if (mIsOwner) {
                    EditGroupAnnouncementDialog.newInstance {
                        LatteLoader.showLoading(this@GroupChatSettingActivity)
                        // The result arrives in onHandleUpdateGroup, which stops the loader shown
                        // just above.
                        UserManager.getInstance()?.updateGroup(mGroupId.toString(),
                            mUserId.toString(), "", it)
                    }.show(supportFragmentManager, EDIT_GROUP_ANNOUNCEMENT_DIALOG_TAG)
                }
            }
            R.id.constraintLayoutMember -> {
                // Passes the group id under the same GROUP_ID key that initData reads.
                val intent = Intent(this, GroupMemberListActivity::class.java)
                intent.putExtra("GROUP_ID", mGroupId)
                startActivity(intent)
            }
            R.id.btnAdd -> {
                // One button with two roles: owners confirm a dismissal through the view model,
                // others confirm quitting through UserManager.
                if (mIsOwner) {
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定解散该群聊吗？")
                        .setPositiveButton("确定") { dialog, which ->
                            LatteLoader.showLoading(this@GroupChatSettingActivity)
                            // Handled by the dismissGroup observer from initData, which toasts,
                            // broadcasts and finishes.
                            mViewModel.dismissGroup(true, mUserId, mGroupId)
                        }
                        .setNegativeButton("取消") { dialog, which ->
                        }
                        .show()
                } else {
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定退出该群聊吗？")
                        .setPositiveButton("确定") { dialog, which ->
                            LatteLoader.showLoading(this@GroupChatSettingActivity)
                            // The outcome comes back through onHandleQuitGroup.
                            UserManager.getInstance().quitGroup(mGroupId.toString())
                        }
                        .setNegativeButton("取消") { dialog, which ->
                        }
                        .show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops UserManager from calling into the finished activity, and it
        // matches the registration in initViews.
        UserManager.getInstance()?.removeHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(mReceiver)
    }
}
