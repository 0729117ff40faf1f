/*
 * Runs a one-to-one chat screen with the friend whose id, nickname and avatar arrive as intent
 * extras. A listener registered with UserManager feeds live messages, online-status changes and
 * pulled history pages into mList, which the adapter displays. History loads as a chain:
 * getHistory pulls the span at index mDay of mQueryTimeList, and every successful page advances
 * mDay. Outgoing text and uploaded picture URLs both go through sendMsg. initData has to run
 * before initViews, because initViews reads the view model, the user id and the spans that
 * initData sets.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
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
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.viewmodel.SingleChatActivityViewModel
import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.eentertainment.mimc.bean.Msg
import com.caldalix.eentertainment.mimc.common.SimpleMIMCMsgListener
import com.caldalix.eentertainment.mimc.common.SingleChatAdapter
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.eentertainment.util.Base64
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.xiaomi.mimc.common.MIMCConstant
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_group_chat.*

import java.io.File

class SingleChatActivity : ImageSelectBaseActivity(), View.OnClickListener {

    /**
     * Friend's account id from the FRIEND_ID extra, 0 when absent. It is the peer of every send
     * and every history pull.
     */
    private var mFriendId = 0

    /**
     * The FRIEND_* keys are the intent extra names read in initData.
     */
    companion object {
        const val FRIEND_NICKNAME = "FRIEND_NICKNAME"
        const val FRIEND_ID = "FRIEND_ID"
        const val FRIEND_AVATAR = "FRIEND_AVATAR"

        /**
         * 23 * 60 * 60 * 1000 = 82,800,000 ms, so the seven spans built in initTime reach back 161
         * hours from the moment initData ran.
         */
        private const val QUERY_TIME_SPAN = 23 * 60 * 60 * 1000
        private const val DAY_MAX = 7
        private const val TAG = "SingleChat"
    }

    /**
     * Own account id. It is compared as a string with fromAccount to tell own messages from the
     * friend's.
     */
    internal var mUserId = 0
    /**
     * Index of the next span to pull. After successful pages it also counts the pages loaded, and
     * it stays within 0..DAY_MAX.
     */
    internal var mDay = 0
    /**
     * This same list instance is handed to SingleChatAdapter, so changes show after
     * notifyDataSetChanged. It is only modified inside runOnUiThread blocks.
     */
    internal val mList = ArrayList<ChatMsg>()
    internal lateinit var mAdapter: SingleChatAdapter
    private lateinit var mViewModel: SingleChatActivityViewModel

    /**
     * Own nickname and avatar, filled by the personal-info observer and sent with every message.
     * They stay empty strings until that data arrives.
     */
    private var mNickname = ""
    private var mAvatar = ""
    private var mFriendNickname = ""
    private var mFriendAvatar = ""

    /**
     * Seven (start, end) millisecond pairs built by initTime and indexed by mDay.
     */
    private val mQueryTimeList = ArrayList<Pair<Long, Long>>()
    internal val mImageEngine by lazy { GlideImageEngine() }

    /**
     * Handed to UserManager in initViews. Each callback applies its list changes through
     * runOnUiThread, so the adapter and RecyclerView are changed on the main thread whatever
     * thread invokes the callback.
     */
    private val mOnHandleMIMCMsgListener = object : SimpleMIMCMsgListener() {
        override fun onHandleMessage(chatMsg: ChatMsg?) {
            chatMsg?.let {
                LogUtil.w(TAG, "onHandleMessage bizType=${it.bizType}")

                runOnUiThread {
                    mList.add(it)
                    mAdapter.notifyDataSetChanged()
                    recyclerView.scrollToPosition(mAdapter.itemCount - 1)

                    // A read receipt with the message's sequence is sent only for messages from
                    // another account. Own messages that come back through this listener are not
                    // acknowledged.
                    if (it.fromAccount != mUserId.toString()) {
                        UserManager.getInstance()
                            ?.readSingleMsg(it.fromAccount, mUserId.toString(), it.sequence)
                    }
                }
            }
        }


        // Going online is the cue to start the history chain when initViews had to log in first.
        // Once mDay has reached DAY_MAX, getHistory does nothing, so a later ONLINE status pulls
        // no further history.
        override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {
            status?.let {
                if (status == MIMCConstant.OnlineStatus.ONLINE) {
                    LogUtil.w(TAG, "用户上线了")

                    getHistory()
                } else {
                    LogUtil.w(TAG, "用户下线了")
                }
            }
        }

        override fun onHandlePullP2PHistory(json: String?, isSuccess: Boolean) {
            LogUtil.w("P2PHistory", "json=$json, isSuccess=$isSuccess")

            if (isSuccess) {
                json?.let {
                    // The page is parsed and converted on the callback thread, and only the
                    // finished list is handed to the UI thread.
                    val response = Gson().fromJson(json, PullP2THistoryResponse::class.java)
                    if (response.code == 200) {
                        val list = ArrayList<ChatMsg>()
                        response.data?.messages?.forEach {
                            it?.let {
                                // Each payload is decoded twice. The message payload is Base64 of
                                // a HistoryMsgResponse JSON, and that object's own payload is
                                // Base64 again, decoded into the bytes stored in Msg.
                                val msgResp = Gson().fromJson(
                                    String(Base64.decode(it.payload)),
                                    HistoryMsgResponse::class.java
                                )
                                LogUtil.w(TAG, "msgType=${msgResp.msgType}")

                                list.add(
                                    ChatMsg().apply {
                                        fromAccount = it.fromAccount
                                        msg =
                                                Msg(
                                                    msgResp.version,
                                                    msgResp.msgId,
                                                    msgResp.timestamp,
                                                    Base64.decode(msgResp.payload),
                                                    msgResp.nickName,
                                                    msgResp.headUrl,
                                                    msgResp.msgType
                                                )
                                        single = false
                                        bizType = it.bizType
                                        sequence = it.sequence
                                    }
                                )
                            }
                        }
                        // Spans are pulled oldest first, so each page appended here keeps mList in
                        // time order.
                        // The history chain moves forward only after a successful page with code
                        // 200. A failed pull or any other code leaves mDay unchanged and ends the
                        // chain until getHistory is called again.
                        mDay++

                        val msg = list.lastOrNull {
                            // lastOrNull scans from the end. For a page of [friend seq 5, own seq
                            // 6, friend seq 7] it picks seq 7, and it gives null when every
                            // message in the page is from this user.
                            it.fromAccount != mUserId.toString()
                        }
                        runOnUiThread {
                            mList.addAll(list)
                            mAdapter.notifyDataSetChanged()
                            recyclerView.scrollToPosition(mAdapter.itemCount - 1)

                            // Each page requests the next span, so the seven spans load one
                            // after another from a single getHistory call.
                            if (mDay < DAY_MAX) {
                                getHistory()
                            }

                            // mDay has already been incremented here. The read receipt therefore
                            // goes out only once per chain, when mDay becomes DAY_MAX, for the
                            // latest message in that page that was sent by someone else.
                            if (mDay == DAY_MAX && msg != null) {
                                UserManager.getInstance()
                                    ?.readSingleMsg(
                                        msg.fromAccount,
                                        mUserId.toString(),
                                        msg.sequence
                                    )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getMLayoutResId() = R.layout.activity_group_chat

    /**
     * Reads the friend's extras and the own id, registers the LiveData observers and fixes the
     * query spans.
     */
    override fun initData() {
        intent.let {
            mFriendNickname = it.getStringExtra(FRIEND_NICKNAME)
            mFriendId = it.getIntExtra(FRIEND_ID, 0)
            mFriendAvatar = it.getStringExtra(FRIEND_AVATAR)
        }

        // Own id comes from the default SharedPreferences key PK_USER_ID, or 0 when the key is
        // missing.
        mUserId =
            PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(SingleChatActivityViewModel::class.java)

        // 获取个人信息
        mViewModel.getPersonalInfo(false, 0).observe(this@SingleChatActivity, Observer {
            // A null or unsuccessful response keeps the previous nickname and avatar, and null
            // fields become empty strings.
            if (it != null && it.success) {
                it.data?.let { data ->
                    mNickname = data.nickName ?: ""
                    mAvatar = data.userUrl ?: ""
                }
            }
        })

        // 上传图片
        mViewModel.uploadPicture(false, null)
            .observe(this@SingleChatActivity, Observer<UploadPictureResponse> {
                // Stops the loader shown in handleCompressedImageFile whatever the outcome. On
                // success the returned URL is sent as a PIC_FILE message. A null URL becomes an
                // empty string, which sendMsg drops, so nothing is sent.
                LatteLoader.stopLoading()

                if (it != null) {
                    if (it.success) {
                        sendMsg("PIC_FILE", it.allImgeUrl ?: "")
                    } else {
                        showToast(this@SingleChatActivity, it.msg ?: "")
                    }
                }
            })

        // Spans are computed once here, so they all end at the moment initData ran, and newer
        // messages fall outside every span.
        initTime()
    }

    /**
     * With nodeTime = T and S = 82,800,000, index 0 is (T − 7S, T − 6S) and index 6 is (T − S, T).
     * Neighbouring pairs share their boundary value.
     */
    private fun initTime() {
        val nodeTime = System.currentTimeMillis()

        val day1 = nodeTime - QUERY_TIME_SPAN
        val day2 = day1 - QUERY_TIME_SPAN
        val day3 = day2 - QUERY_TIME_SPAN
        val day4 = day3 - QUERY_TIME_SPAN
        val day5 = day4 - QUERY_TIME_SPAN
        val day6 = day5 - QUERY_TIME_SPAN

        // oldest span first, so mDay walks towards the present
        mQueryTimeList.add((day6 - QUERY_TIME_SPAN) to day6)
        mQueryTimeList.add(day6 to day5)
        mQueryTimeList.add(day5 to day4)
        mQueryTimeList.add(day4 to day3)
        mQueryTimeList.add(day3 to day2)
        mQueryTimeList.add(day2 to day1)
        mQueryTimeList.add(day1 to nodeTime)
    }

    override fun initViews() {
        mTvToolbarTitle?.text = mFriendNickname

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = SingleChatAdapter(this, mList)
        mAdapter.setOnImageClickListener(object : SingleChatAdapter.OnImageClickListener {
            // Opens the tapped image alone in a portrait image browser with the indicator hidden
            // and mImageEngine loading it. A long press inside the browser opens the save dialog.
            override fun onImageClick(avatar: String, imgView: ImageView) {
                MNImageBrowser.with(this@SingleChatActivity)
                    .setIndicatorHide(true)
                    .setCurrentPosition(0)
                    .setImageEngine(mImageEngine)
                    .setImageUrl(avatar)
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setOnLongClickListener(object : OnLongClickListener {
                        override fun onLongClick(
                            activity: FragmentActivity?,
                            imageview: ImageView?,
                            position: Int,
                            url: String?
                        ) {
                            showSaveImageDialog(activity!!, imageview!!)
                        }
                    })
                    .show(imgView)
            }
        })

        recyclerView.adapter = mAdapter

        input1.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Sends on the IME send or done action, or on a hardware Enter key-down. It
                // returns true for every action, so the editor's default handling never runs.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
                ) {
                    sendMsg("TEXT", input1.text.toString())
                }
                return true
            }
        })

        btn1.setOnClickListener(this@SingleChatActivity)
        imgBtnSendImg.setOnClickListener(this)

        // The listener is registered before login or getHistory, so that the status and history
        // callbacks reach this screen.
        UserManager.getInstance()?.setHandleMIMCMsgListener(mOnHandleMIMCMsgListener)

        val user = UserManager.getInstance()?.newUser(mUserId.toString())
        // If the user is already online, the chain starts at once. Otherwise login is called, and
        // the ONLINE status callback starts the chain.
        if (user?.isOnline == true) {
            getHistory()
        } else {
            UserManager.getInstance()?.newUser(mUserId.toString())?.login()
        }

        // The observer registered in initData stores the nickname and avatar from this profile
        // result.
        mViewModel.getPersonalInfo(true, mUserId)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn1 -> {
                sendMsg("TEXT", input1.text.toString())
            }
            R.id.imgBtnSendImg -> {
                tryToOpenAlbum()
            }
        }
    }

    /**
     * Empty content is dropped before anything is sent. The message goes to mFriendId with both
     * sides' names and avatars and is not added to mList here. input1 is cleared after any send, a
     * PIC_FILE send included, so text typed before picking a picture is lost.
     */
    private fun sendMsg(bizType: String, content: String) {
        if (content.isNotEmpty()) {
            val user = UserManager.getInstance().newUser(mUserId.toString())
            if (user != null) {
                UserManager.getInstance().sendMsg(
                    mFriendId.toString(),
                    content.toByteArray(),
                    bizType,
                    mNickname, mAvatar, mFriendNickname, mFriendAvatar
                )
                input1.setText("")
            }
        }
    }

    /**
     * The range check keeps mDay a valid index into the seven spans, and outside 0..6 the call
     * does nothing. Start and end go out as decimal millisecond strings.
     */
    internal fun getHistory() {
        if (mDay in 0 until DAY_MAX) {
            UserManager.getInstance()?.pullP2PHistory(
                mFriendId.toString(), mUserId.toString(),
                mQueryTimeList[mDay].first.toString(), mQueryTimeList[mDay].second.toString()
            )
        }
    }

    /**
     * Shows the loader that the upload observer in initData stops. That observer also receives the
     * upload result.
     */
    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this@SingleChatActivity)

        mViewModel.uploadPicture(true, file)
    }

    /**
     * A LocalBroadcastManager broadcast reaches only receivers registered in this app for that
     * action. It signals that single-chat messages have been read.
     */
    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("com.caldalix.eentertainment.ON_SINGLE_MSG_READ"))
    }

    /**
     * Only item 1 of the dialog does anything. It requests WRITE_EXTERNAL_STORAGE at runtime and,
     * once granted, passes the image view to amIVip with a callback that shows the success status
     * dialog. Other items, and a denied permission, lead to no action here.
     */
    internal fun showSaveImageDialog(activity: FragmentActivity, imageview: ImageView) {
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(pos: Int) {
                when (pos) {
                    1 -> {
                        AndPermission.with(this@SingleChatActivity)
                            .runtime()
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .onGranted(object : Action<MutableList<String>> {
                                override fun onAction(permissions: MutableList<String>?) {
                                    amIVip(this@SingleChatActivity, imageview, {
                                        MStatusDialog(activity)
                                            .show(
                                                "保存成功",
                                                activity.resources.getDrawable(R.drawable.icon_save_success)
                                            )
                                    })
                                }
                            }).start()
                    }
                }
            }
        }).show(activity.supportFragmentManager, "")
    }
}
