/*
 * Provides a test screen for the MIMC chat service. Its buttons log the stored user in or out,
 * create an unlimited group, and send the text box contents, and received messages are appended to
 * an on-screen log. UserManager's singleton holds the current user. initViews registers this
 * activity as its message listener, and onDestroy removes it. Only onHandleMessage does anything,
 * and every other listener callback is empty. Sending and group creation act only when UserManager
 * has a current user.
 */
package com.caldalix.eentertainment.ui

import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.xiaomi.mimc.MIMCGroupMessage
import com.xiaomi.mimc.MIMCMessage
import com.xiaomi.mimc.MIMCServerAck
import com.xiaomi.mimc.common.MIMCConstant

class ChatActivity : SimpleBaseActivity(), View.OnClickListener,
        UserManager.OnHandleMIMCMsgListener {

    companion object {
        private const val TAG = "ChatActivity"
    }

    /**
     * Read from PK_USER_ID in the default shared preferences, defaulting to 0, and passed as a
     * string account id at login.
     */
    private var mUserId: Int = 0

    override fun getMLayoutResId(): Int = R.layout.activity_chat

    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this@ChatActivity)
                .getInt("PK_USER_ID", 0)
    }

    override fun initViews() {
        UserManager.getInstance().setHandleMIMCMsgListener(this)

        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogout).setOnClickListener(this)
        findViewById<Button>(R.id.btnSendMsg).setOnClickListener(this)
        findViewById<Button>(R.id.btnCreateUnlimitedGroup).setOnClickListener(this)
    }

    override fun onDestroy() {
        // Undoes the listener registration made in initViews before the activity is torn down.
        UserManager.getInstance().removeHandleMIMCMsgListener(this)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnLogin ->{
                // newUser receives the id as a string, for example 42 becomes "42". A null result
                // ends the click without logging in or showing the toast.
                val user = UserManager.getInstance().newUser(mUserId.toString())
                        ?: return
                user.login()
                showToast(this@ChatActivity, "登录")
            }
            R.id.btnLogout -> {
                val user = UserManager.getInstance().user ?: return
                user.logout()
                showToast(this@ChatActivity, "注销")
            }
            R.id.btnCreateUnlimitedGroup ->{
                val name = findViewById<EditText>(R.id.input1).text.toString()
                // The group name comes from the same text box used for messages. With no current
                // user, the ?. call skips group creation without any message.
                UserManager.getInstance().user?.createUnlimitedGroup(name, null)
            }
            R.id.btnSendMsg -> {
                val manager = UserManager.getInstance()
                // Returns early when there is no current user, so nothing is sent before login.
                manager.user ?: return
                val msg = findViewById<EditText>(R.id.input1).text.toString().toByteArray()
                manager.sendMsg("156", msg, "TEXT", "", "", "",
                        "")
                LogUtil.w(TAG, "packetId=${Unit}")
            }
        }
    }

    override fun onHandleMessage(chatMsg: ChatMsg?) {
        // The payload bytes are decoded as UTF-8. A null message, msg or payload gives an empty
        // string, so an empty line is still appended.
        val str = chatMsg?.msg?.payload?.toString(Charsets.UTF_8) ?: ""
        LogUtil.w(TAG, "onHandleMessage=$str")
        // runOnUiThread runs the view update on the main thread, whichever thread the callback
        // arrives on.
        runOnUiThread {
            val txtScreen = findViewById<TextView>(R.id.txtScreen)
            // Appends rather than replaces, so the screen keeps every message received since it
            // opened.
            txtScreen.text = "${txtScreen.text}\n$str"
        }
    }

    /**
     * This callback and all the ones below are left empty, so group events, send timeouts, server
     * acks, status changes and history pulls have no effect on this screen.
     */
    override fun onHandleGroupMessage(chatMsg: ChatMsg?) {
    }

    override fun onHandleSendMessageTimeout(message: MIMCMessage?) {
    }

    override fun onHandleSendGroupMessageTimeout(groupMessage: MIMCGroupMessage?) {
    }

    override fun onHandleServerAck(serverAck: MIMCServerAck?) {
    }

    override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {
    }

    override fun onHandleCreateGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleDismissGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleJoinGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleQuitGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleKickGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleQueryGroupInfo(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleUpdateGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleQueryGroupsOfAccount(json: String?, isSuccess: Boolean) {
    }

    override fun onHandlePullP2PHistory(json: String?, isSuccess: Boolean) {
    }

    override fun onHandlePullP2THistory(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleDismissUnlimitedGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleJoinUnlimitedGroup(topicId: Long, code: Int, errMsg: String?) {
    }

    override fun onHandleQuitUnlimitedGroup(topicId: Long, code: Int, errMsg: String?) {
    }

    override fun onHandleQueryUnlimitedGroupOnlineUsers(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleQueryUnlimitedGroupMembers(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleQueryUnlimitedGroups(json: String?, isSuccess: Boolean) {
    }
}
