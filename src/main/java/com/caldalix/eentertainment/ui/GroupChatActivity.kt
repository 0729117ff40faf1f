/*
 * Runs one group chat screen over a MIMC client held by UserManager. It logs the user in, joins
 * the group, pulls up to seven windows of history and shows live group messages in a RecyclerView.
 * initData attaches LiveData observers on GroupChatActivityViewModel. initViews then either logs
 * in or, if already online, joins and starts the first history pull, and the online status
 * callback repeats that join and pull. onHandlePullP2THistory appends each batch, advances mDay
 * and requests the next window, while mHistoryPending, mDay and mList are shared between callbacks
 * and the UI thread, so list changes go through runOnUiThread.
 */
package com.caldalix.eentertainment.ui

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.HistoryMsgResponse
import com.caldalix.eentertainment.data.net.PullP2THistoryResponse
import com.caldalix.eentertainment.data.viewmodel.GroupChatActivityViewModel
import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.eentertainment.mimc.bean.Msg
import com.caldalix.eentertainment.mimc.common.ChatAdapter
import com.caldalix.eentertainment.mimc.common.SimpleMIMCMsgListener
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.eentertainment.util.Base64
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.xiaomi.mimc.MIMCGroupMessage
import com.xiaomi.mimc.common.MIMCConstant
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_group_chat.*

import java.io.File

class GroupChatActivity : ImageSelectBaseActivity(), View.OnClickListener {
    private var mGroupName: String = ""
    /**
     * Filled from the getPersonalInfo response and sent with every message; it stays empty until
     * that response arrives, and the same holds for mAvatar.
     */
    private var mNickname: String = ""
    private var mAvatar: String = ""

    /**
     * Registered for three group actions in initViews and unregistered in onDestroy.
     */
    private val mReceiver = MyReceiver()

    /**
     * Backing list of ChatAdapter; it is changed only inside runOnUiThread blocks, each followed
     * by notifyDataSetChanged.
     */
    internal val mList: ArrayList<ChatMsg> = ArrayList()
    internal lateinit var mAdapter: ChatAdapter

    /**
     * Filled once by initTime with seven (start, end) millisecond pairs; getHistory reads the
     * entry at index mDay.
     */
    private val mQueryTimeList: ArrayList<Pair<Long, Long>> = ArrayList()

    internal lateinit var mViewModel: GroupChatActivityViewModel

    /**
     * Starts from the GROUP_ID extra and is replaced by the topic id from a successful joinGroup
     * response; it is used for every send and history pull.
     */
    internal var mGroupId: Long = 0
    /**
     * Read from shared preferences key PK_USER_ID with default 0, and used in string form as the
     * MIMC account name.
     */
    internal var mUserId: Int = 0

    /**
     * Index of the next history window to pull, from 0 up to DAY_MAX; it advances only after a
     * successful pull.
     */
    internal var mDay = 0

    /**
     * Set by getHistory on the UI thread and cleared by the pull callback, which may run on
     * another thread; it keeps an ONLINE status change from starting a second pull while one is
     * running.
     */
    @Volatile
    private var mHistoryPending = false

    internal val mImageEngine by lazy { GlideImageEngine() }

    companion object {
        private const val TAG = "GroupChat"

        const val GROUP_ID = "GROUP_ID"
        const val GROUP_NAME = "GROUP_NAME"

        private const val DAY_MAX = 7
        /**
         * 23 hours in milliseconds, 82,800,000, which fits in Int and is widened to Long when
         * subtracted from the Long times in initTime.
         */
        private const val QUERY_TIME_SPAN = 23 * 60 * 60 * 1000
    }

    override fun getMLayoutResId() = R.layout.activity_group_chat

    /**
     * Must run before initViews, which uses the lateinit mViewModel set here.
     */
    override fun initData() {
        intent.apply {
            mGroupId = getLongExtra(GROUP_ID, 0)
            // The caller must supply GROUP_NAME, since this non-null field cannot take the null
            // that a missing extra yields.
            mGroupName = getStringExtra(GROUP_NAME)
        }

        mUserId = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt("PK_USER_ID", 0)

        // Observers attach here using false and placeholder arguments; initViews and
        // handleCompressedImageFile later call the same methods with true and real arguments.
        mViewModel = ViewModelProviders.of(this).get(GroupChatActivityViewModel::class.java).apply {
            joinGroup(false, 0, 0, 0, 0).observe(
                this@GroupChatActivity,
                Observer { response ->
                    response ?: return@Observer

                    if (response.success) {
                        // A missing or non-numeric topicId sets mGroupId to 0 instead of crashing.
                        mGroupId = try {
                            response.topicId?.toLong() ?: 0L
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            0L
                        }
                    } else {
                        showToast(this@GroupChatActivity, response.msg ?: "")
                    }
                }
            )

            getPersonalInfo(false, 0).observe(
                this@GroupChatActivity,
                Observer { response ->
                    response ?: return@Observer

                    if (response.success) {
                        response.data?.apply {
                            mNickname = nickName ?: ""
                            mAvatar = userUrl ?: ""
                        }
                    }
                }
            )

            // Pairs with handleCompressedImageFile, which shows the loader before starting the
            // upload.
            uploadPicture(false, null).observe(
                this@GroupChatActivity,
                Observer { response ->
                    LatteLoader.stopLoading()

                    response ?: return@Observer

                    if (response.success) {
                        // The uploaded URL goes out as a PIC_FILE message; an empty URL is dropped
                        // by the empty check in sendMsg.
                        sendMsg("PIC_FILE", response.allImgeUrl ?: "")
                    } else {
                        showToast(this@GroupChatActivity, response.msg ?: "")
                    }
                }
            )
        }

        initTime()
    }

    /**
     * Fills mQueryTimeList with DAY_MAX (7) back-to-back windows, each QUERY_TIME_SPAN long,
     * oldest first. Index 0 is the oldest and index 6 ends at the current time.
     * getHistory walks this list by mDay, so older messages are pulled first.
     */
    private fun initTime() {
        val currentTimeMillis = System.currentTimeMillis()
        // 前7天
        val today = currentTimeMillis
        val yesterday = today - QUERY_TIME_SPAN
        val yesterday2 = yesterday - QUERY_TIME_SPAN
        val yesterday3 = yesterday2 - QUERY_TIME_SPAN
        val yesterday4 = yesterday3 - QUERY_TIME_SPAN
        val yesterday5 = yesterday4 - QUERY_TIME_SPAN
        val yesterday6 = yesterday5 - QUERY_TIME_SPAN
        // With a 23-hour span the oldest window starts 161 hours before now, so the seven windows
        // cover just under seven days and neighbouring pairs share their boundary millisecond.
        mQueryTimeList.add(yesterday6 - QUERY_TIME_SPAN to yesterday6)
        mQueryTimeList.add(yesterday6 to yesterday5)
        mQueryTimeList.add(yesterday5 to yesterday4)
        mQueryTimeList.add(yesterday4 to yesterday3)
        mQueryTimeList.add(yesterday3 to yesterday2)
        mQueryTimeList.add(yesterday2 to yesterday)
        mQueryTimeList.add(yesterday to today)
    }

    override fun initViews() {
        mTvToolbarTitle?.text = mGroupName

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = ChatAdapter(this, mList)
        // Tapping an image opens a single-image portrait browser, where a long press offers to
        // save it through showSaveImageDialog.
        mAdapter.setOnImageClickListener(object : ChatAdapter.OnImageClickListener {
            override fun onImageClick(url: String, imageView: ImageView) {
                MNImageBrowser.with(this@GroupChatActivity)
                    .setIndicatorHide(true)
                    .setCurrentPosition(0)
                    .setImageEngine(mImageEngine)
                    .setImageUrl(url)
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setOnLongClickListener(object : OnLongClickListener {
                        override fun onLongClick(
                            activity: FragmentActivity,
                            view: ImageView,
                            position: Int,
                            url: String?
                        ) {
                            showSaveImageDialog(activity, view)
                        }
                    }).show(imageView)
            }
        })
        recyclerView.adapter = mAdapter

        input1.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes every editor action, including ones that send nothing.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN)) {
                    // Blank input sends nothing, because sendMsg skips empty content.
                    val s = input1.text.toString()
                    sendMsg("TEXT", s)
                }
                return true
            }
        })
        btn1.setOnClickListener(this)
        imgBtnSendImg.setOnClickListener(this)

        // Attached before login so that a later ONLINE status change reaches this listener.
        UserManager.getInstance()?.setHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
        // If already online, it joins and pulls history at once; otherwise it logs in, and
        // onHandleStatusChanged does both once ONLINE is reported.
        if (UserManager.getInstance()?.newUser(mUserId.toString())?.isOnline == true) {
            mViewModel.joinGroup(true, mUserId, 2, 0, mGroupId)
            getHistory()
        } else {
            UserManager.getInstance()?.newUser(mUserId.toString())?.login()
        }

        mViewModel.getPersonalInfo(true, mUserId)

        // These are local broadcasts only, handled by MyReceiver.
        val filter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_EDIT_GROUP_NAME")
            addAction("com.caldalix.eentertainment.ON_DISMISS_GROUP")
            addAction("com.caldalix.eentertainment.ON_QUIT_GROUP")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    /**
     * Undoes initViews by logging the account out, detaching the listener and unregistering the
     * receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        UserManager.getInstance()?.newUser(mUserId.toString())?.logout()
        UserManager.getInstance()?.removeHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    private val mOnHandleMIMCMsgListener: SimpleMIMCMsgListener =
        object : SimpleMIMCMsgListener() {
            override fun onHandleMessage(chatMsg: ChatMsg?) {
                LogUtil.w(TAG, "onHandleMessage")
                chatMsg ?: return

                // A single message is shown only when it comes from this user's own account; all
                // others are ignored.
                if (mUserId.toString() == chatMsg.fromAccount) {
                    displayMsg(chatMsg)
                }
            }

            override fun onHandleGroupMessage(chatMsg: ChatMsg?) {
                LogUtil.w(TAG, "onHandleGroupMessage")
                chatMsg ?: return

                // Every group message is shown, with no check of its group against mGroupId.
                displayMsg(chatMsg)
            }

            override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {
                status ?: return

                if (status == MIMCConstant.OnlineStatus.ONLINE) {
                    LogUtil.w(TAG, "用户上线了")
                    // Rejoins on every ONLINE event; the pending check runs on the UI thread,
                    // where getHistory also sets the flag.
                    mViewModel.joinGroup(true, mUserId, 2, 0, mGroupId)
                    runOnUiThread {
                        if (!mHistoryPending) {
                            getHistory()
                        }
                    }
                } else {
                    LogUtil.w(TAG, "用户下线了")
                    // Any status other than ONLINE leaves the group, passing a null callback.
                    UserManager.getInstance()?.newUser(mUserId.toString())
                        ?.quitUnlimitedGroup(mGroupId, null);
                }
            }

            override fun onHandlePullP2THistory(json: String?, isSuccess: Boolean) {
                LogUtil.w(
                    "P2THistory",
                    "json=$json, isSuccess=$isSuccess"
                )
                if (isSuccess && json != null) {
                    // Each message payload is Base64 text of a HistoryMsgResponse JSON, whose own
                    // payload is Base64 again and is decoded into the Msg body.
                    val response = Gson().fromJson(json, PullP2THistoryResponse::class.java)
                    if (response.code == 200) {
                        // This local list shadows the field; the batch is built on the callback
                        // thread and merged on the UI thread.
                        val mList = ArrayList<ChatMsg>()

                        response.data?.messages?.forEach {
                            it ?: return@forEach

                            val response =
                                Gson().fromJson(
                                    String(Base64.decode(it.payload)),
                                    HistoryMsgResponse::class.java
                                )

                            val msg = Msg(
                                response.version,
                                response.msgId,
                                response.timestamp,
                                Base64.decode(response.payload),
                                response.nickName,
                                response.headUrl,
                                response.msgType
                            )
                            val chatMsg = ChatMsg().apply {
                                fromAccount = it.fromAccount
                                setMsg(msg)
                                isSingle = false
                            }
                            mList.add(chatMsg)
                        }

                        runOnUiThread {
                            // History is appended after whatever the list already holds, including
                            // live messages that arrived earlier.
                            this@GroupChatActivity.mList.addAll(mList)
                            // Advancing mDay and calling getHistory again chains the pulls: after
                            // the window at index 6 succeeds, mDay becomes 7 and the chain ends
                            // after seven requests.
                            this@GroupChatActivity.mDay++
                            mHistoryPending = false
                            this@GroupChatActivity.mAdapter.notifyDataSetChanged()
                            recyclerView.scrollToPosition(this@GroupChatActivity.mAdapter.itemCount - 1)

                            if (this@GroupChatActivity.mDay < DAY_MAX) {
                                this@GroupChatActivity.getHistory()
                            }
                        }
                    } else {
                        // A failed pull clears the flag without advancing mDay, so the chain stops
                        // and the same window is tried again only on the next ONLINE status.
                        mHistoryPending = false
                    }
                } else {
                    mHistoryPending = false
                }
            }

            override fun onHandleSendGroupMessageTimeout(groupMessage: MIMCGroupMessage?) {
                runOnUiThread {
                    showToast(this@GroupChatActivity, "发送超时")
                }
            }
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn1 -> {
                val s = input1.text.toString()
                sendMsg("TEXT", s)
            }
            // Opens image selection; the compressed result returns through
            // handleCompressedImageFile.
            R.id.imgBtnSendImg -> tryToOpenAlbum()
        }
    }

    // 右上角更多
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_right_corner_image, menu)
        // Replaces the icon of the first menu item.
        menu?.getItem(0)?.setIcon(R.drawable.icon_menu_h_48_515151)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action -> {
                // Passes the current group id, which may already be the joinGroup topic id,
                // together with the name and nickname.
                val intent = Intent(this, GroupChatSettingActivity::class.java)
                intent.apply {
                    putExtra(GROUP_ID, mGroupId)
                    putExtra(GROUP_NAME, mGroupName)
                    putExtra("NICKNAME", mNickname)
                }
                startActivity(intent)
            }
        }
        // The click is not consumed here; super decides the return value.
        return super.onOptionsItemSelected(item)
    }

    /**
     * With mDay 2 it pulls the window at index 2, the third oldest; with mDay 7 it does nothing
     * and leaves mHistoryPending unchanged.
     */
    internal fun getHistory() {
        if (mDay in 0..(DAY_MAX - 1)) {
            mHistoryPending = true
            val time = mQueryTimeList[mDay]
            LogUtil.w(TAG, "mGroupId=$mGroupId")
            UserManager.getInstance()?.pullP2THistory(
                mUserId.toString(),
                mGroupId.toString(),
                time.first.toString(),
                time.second.toString()
            )
        }
    }

    /**
     * Callable from MIMC callback threads, because the list and adapter are touched only on the UI
     * thread.
     */
    internal fun displayMsg(chatMsg: ChatMsg) {
        runOnUiThread {
            mList.add(chatMsg)
            mAdapter.notifyDataSetChanged()
            recyclerView.scrollToPosition(mAdapter.itemCount - 1)
        }
    }

    /**
     * Sends the content as UTF-8 bytes with bizType, nickname and avatar; the newUser result only
     * lets the send go ahead when it is non-null.
     */
    private fun sendMsg(bizType: String, content: String) {
        if (content.isNotEmpty()) {
            UserManager.getInstance().newUser(mUserId.toString())?.apply {
                LogUtil.w(TAG, "mGroupId=$mGroupId")
                UserManager.getInstance().sendGroupMsg(
                    mGroupId,
                    content.toByteArray(Charsets.UTF_8),
                    bizType,
                    false,
                    mNickname,
                    mAvatar
                )
                // Clears the input after any send, image messages included.
                input1.setText("")
            }
        }
    }

    /**
     * Shows the loader; the uploadPicture observer in initData hides it and sends the URL.
     */
    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this)
        mViewModel.uploadPicture(true, file)
    }

    /**
     * 显示保存图片弹框
     */
    internal fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView) {
        // Only choice 1 acts: it asks for storage permission, then runs amIVip, and the success
        // dialog shows from that callback.
        DownloadImageDialog { position ->
            if (position == 1) {
                AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(object : Action<MutableList<String>> {
                        override fun onAction(data: MutableList<String>?) {
                            // 检测会员
                            amIVip(this@GroupChatActivity, imageView) {
                                MStatusDialog(activity)
                                    .show("保存成功", activity.resources.getDrawable(R.drawable.icon_save_success))
                            }
                        }
                    })
                    .start()
            }
        }.show(activity.supportFragmentManager, "")
    }

    /**
     * Dismiss and quit close this screen without checking which group they name; a rename applies
     * only when IK_GROUP_ID matches mGroupId.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_DISMISS_GROUP", "com.caldalix.eentertainment.ON_QUIT_GROUP" ->
                    this@GroupChatActivity.finish()
                "com.caldalix.eentertainment.ON_EDIT_GROUP_NAME" -> {
                    if (intent.getLongExtra("IK_GROUP_ID", 0) == mGroupId) {
                        mGroupName = intent.getStringExtra("IK_GROUP_NAME")
                        this@GroupChatActivity.mTvToolbarTitle?.text = mGroupName
                    }
                }
            }
        }
    }
}
