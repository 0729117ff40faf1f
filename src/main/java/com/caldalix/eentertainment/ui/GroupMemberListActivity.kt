/*
 * Shows the members of one chat group, opens a private chat with a tapped member and sends kick
 * requests for members. The group is queried through the UserManager singleton, whose JSON reply
 * arrives in onHandleQueryGroupInfo and is turned into GroupMember rows on a background AsyncTask.
 * Each row starts without name or avatar, so loadAvatars then asks the view model for each
 * member's profile, and the observer set up in initData patches the matching row. A kick request
 * stores the chosen member, and onHandleKickGroup removes that row and broadcasts the new member
 * count. initViews reads the lateinit mAdapter, so initData must have run first.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.google.gson.Gson
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.GroupMember
import com.caldalix.eentertainment.data.adapter.GroupMemberAdapter2
import com.caldalix.eentertainment.data.net.MemberModel
import com.caldalix.eentertainment.data.net.QueryGroupInfoModel
import com.caldalix.eentertainment.data.net.QueryGroupInfoResponse
import com.caldalix.eentertainment.data.viewmodel.GroupMemberListActivityViewModel
import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.xiaomi.mimc.MIMCGroupMessage
import com.xiaomi.mimc.MIMCMessage
import com.xiaomi.mimc.MIMCServerAck
import com.xiaomi.mimc.common.MIMCConstant
import kotlinx.android.synthetic.main.activity_group_member_list.*

class GroupMemberListActivity : SimpleBaseActivity(), UserManager.OnHandleMIMCMsgListener {

    companion object {
        private const val TAG = "MemberList"
    }

    private var mUserId: Int = 0
    private var mGroupId: Long = 0
    private lateinit var mAdapter: GroupMemberAdapter2
    private val mList = ArrayList<GroupMember>()
    private var mGroupInfoModel: QueryGroupInfoModel? = null
    private var mIsOwner: Boolean = false
    // Holds the member chosen for kicking until onHandleKickGroup runs; only one pending kick is
    // tracked, so a second request before the reply overwrites it.
    private var mDeleteGroupMember: GroupMember? = null
    // Filled by displayMember from the topic owner account and read by the background task to mark
    // the owner row.
    private var mOwnerId: String = ""
    private lateinit var mViewModel:GroupMemberListActivityViewModel

    override fun initData() {
        // Falls back to 0 when no user id was stored, which then matches no real account.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mGroupId = intent.getLongExtra("GROUP_ID", 0)
        // The first callback sends a kick request and shows a loader, and the second opens a
        // private chat unless the tapped row is the current user.
        mAdapter = GroupMemberAdapter2(mList, { member ->
            mDeleteGroupMember = member
            LatteLoader.showLoading(this)
            UserManager.getInstance().kickGroup(mGroupId.toString(),member.id.toString())
        },{member ->
            if (member.id!=mUserId){
                val intent = Intent(this,SingleChatActivity::class.java)
                intent.putExtra("FRIEND_ID",member.id)
                intent.putExtra("FRIEND_NICKNAME",member.name)
                intent.putExtra("FRIEND_AVATAR",member.avatar)
                startActivity(intent)
            }
        })
        mViewModel = ViewModelProviders.of(this).get(GroupMemberListActivityViewModel::class.java)
        // Replies are matched to rows by userId, so they may arrive in any order, and a reply
        // whose id is not in mList is dropped.
        mViewModel.getPersonalInfo(false,0).observe(this, Observer {response ->
            if (response!=null && response.success){
                response.data?.let { data ->
                    val member = mList.firstOrNull { member -> member.id == data.userId }
                    member?.let {
                        // An empty or null nickname falls back to the phone number, and a missing
                        // phone number gives an empty name.
                        val name: String = if (TextUtils.isEmpty(data.nickName)) {
                            data.telenumber.orEmpty()
                        } else data.nickName.orEmpty()
                        it.avatar = data.userUrl.orEmpty()
                        it.name = name
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "成员列表"
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        // The listener is registered before the query is sent so that the reply reaches
        // onHandleQueryGroupInfo.
        UserManager.getInstance()?.setHandleMIMCMsgListener(this)
        UserManager.getInstance()?.queryGroupInfo(mGroupId.toString())
    }

    private fun displayMember(){
        mGroupInfoModel?.let {
            it.topicInfo?.let {topic ->
                mOwnerId = topic.ownerAccount.orEmpty()
                // Compares the user id as text with the owner account, so user 42 and owner "42"
                // make mIsOwner true.
                mIsOwner = mUserId.toString() == topic.ownerAccount
            }
            it.members?.let {list ->
                object : AsyncTask<List<MemberModel?>, Unit, List<GroupMember>>(){
                    override fun doInBackground(vararg params: List<MemberModel?>?): List<GroupMember> {
                        val memberList = ArrayList<GroupMember>()
                        params[0]?.forEach { m ->
                            m?.let { member ->
                                val isOwner = (mOwnerId == member.account)
                                // A row gets 1 if it is the owner or the viewer is not the owner,
                                // otherwise 2; for an owner viewing member "7", role is 2.
                                val role = if (isOwner||!mIsOwner) 1 else 2
                                val showRole = if (isOwner) GroupMember.Role.OWNER else GroupMember.Role.MEMBER
                                // A null or non-numeric account gives id 0.
                                val id = try { member.account?.let { account -> Integer.parseInt(account) } ?: 0 } catch (e: NumberFormatException){ e.printStackTrace(); 0 }
                                // Name and avatar start empty and are filled later by the profile
                                // observer.
                                memberList.add(GroupMember(role,"","",showRole,id))
                            }
                        }
                        return memberList
                    }

                    override fun onPostExecute(result: List<GroupMember>?) {
                        result?.let {
                            // The list is replaced rather than appended, so a repeated query does
                            // not duplicate rows.
                            mList.clear()
                            mList.addAll(it)
                            mAdapter.notifyDataSetChanged()
                            //获取成员头像昵称

                            loadAvatars()
                        }
                    }
                }.execute(list)
            }
        }
    }

    override fun getMLayoutResId(): Int = R.layout.activity_group_member_list

    override fun onHandleQueryGroupInfo(json: String?, isSuccess: Boolean) {
        LogUtil.w(TAG,json)
        if (isSuccess) {
            // UI work is posted with runOnUiThread so it runs on the main thread whatever thread
            // delivers the callback; a null data field makes displayMember do nothing.
            mGroupInfoModel = Gson().fromJson<QueryGroupInfoResponse>(json,QueryGroupInfoResponse::class.java).data
            runOnUiThread { displayMember() }
        } else runOnUiThread { showToast(this,"查询群信息失败") }
    }

    // This and the following empty handlers satisfy the listener interface and ignore their events
    // here.
    override fun onHandleJoinGroup(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleMessage(chatMsg: ChatMsg?) {

    }

    override fun onHandlePullP2PHistory(json: String?, isSuccess: Boolean) {

    }

    override fun onHandlePullP2THistory(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleServerAck(serverAck: MIMCServerAck?) {

    }

    override fun onHandleSendMessageTimeout(message: MIMCMessage?) {

    }

    override fun onHandleGroupMessage(chatMsg: ChatMsg?) {

    }

    override fun onHandleSendGroupMessageTimeout(groupMessage: MIMCGroupMessage?) {

    }

    override fun onHandleDismissGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleUpdateGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleQueryGroupsOfAccount(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleKickGroup(json: String?, isSuccess: Boolean) {
        LogUtil.w(TAG, "json=$json, isSuccess=$isSuccess")
        runOnUiThread {
            // The loader shown by the kick callback is stopped on both success and failure.
            LatteLoader.stopLoading()
            if (isSuccess) {
                mDeleteGroupMember?.let {
                    // The position is read before removal because notifyItemRemoved needs the old
                    // index.
                    val index = mList.indexOf(it)
                    mList.remove(it)
                    mAdapter.notifyItemRemoved(index)
                }
                // The broadcast carries the remaining row count and is sent on every successful
                // kick, even when no pending member was recorded.
                val intent = Intent("com.caldalix.eentertainment.ON_DELETE_GROUP_MEMBER")
                intent.putExtra("IK_GROUP_COUNT",mList.size)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }
        }
    }

    override fun onHandleQuitGroup(json: String?, isSuccess: Boolean) {
    }

    override fun onHandleQuitUnlimitedGroup(topicId: Long, code: Int, errMsg: String?) {

    }

    override fun onHandleCreateGroup(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleDismissUnlimitedGroup(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleJoinUnlimitedGroup(topicId: Long, code: Int, errMsg: String?) {

    }

    override fun onHandleQueryUnlimitedGroupMembers(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQueryUnlimitedGroups(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQueryUnlimitedGroupOnlineUsers(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {

    }

    // Sends one profile request per row; each reply is applied by the observer registered in
    // initData.
    private fun loadAvatars(){
        mList.forEach {
            mViewModel.getPersonalInfo(true,it.id)
        }
    }
}
