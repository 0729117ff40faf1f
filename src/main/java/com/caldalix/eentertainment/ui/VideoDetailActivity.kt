/*
 * Plays one video on a detail screen and runs a live group chat, like hearts, star follow, an
 * emotion picker and share actions around it. Intent extras fill the fields, and view model
 * LiveData observers set up in initData update state and views when results arrive. The MIMC
 * listener installed on UserManager in onResume drives the chat: an ONLINE status triggers
 * joinGroup, whose result sets mGroupId and pulls history into mList, and later group messages are
 * appended through displayMsg. Local broadcasts from other screens trigger sending, sharing, the
 * emotion dialog, login refresh and closing. onResume logs in or joins, onStop releases the player
 * and logs out, and onDestroy unregisters the receiver and listener.
 */
package com.caldalix.eentertainment.ui

import android.app.PictureInPictureParams
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Rational
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.jaren.lib.view.LikeView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Emotion
import com.caldalix.eentertainment.data.adapter.EmotionAdapter
import com.caldalix.eentertainment.data.adapter.VideoConversationAdapter2
import com.caldalix.eentertainment.data.net.HistoryMsgResponse
import com.caldalix.eentertainment.data.net.PullP2THistoryResponse
import com.caldalix.eentertainment.data.viewmodel.VideoDetailActivityViewModel
import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.eentertainment.mimc.bean.Msg
import com.caldalix.eentertainment.mimc.common.SimpleMIMCMsgListener
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.ui.common.view.MyJzvd
import com.caldalix.eentertainment.util.Base64
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.HeartColor
import com.caldalix.eentertainment.util.SharePlatform
import com.caldalix.eentertainment.util.blowHeart
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.google.gson.Gson
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.xiaomi.mimc.MIMCGroupMessage
import com.xiaomi.mimc.common.MIMCConstant

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.util.Random

/**
 * Acts as the click listener for the like view, follow text, avatar and smile button; onClick
 * picks the action by view id.
 */
class VideoDetailActivity : SimpleBaseActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "VideoDetail"
        private const val SHARE_DIALOG_TAG = "SHARE_DIALOG_TAG"
        private const val EMOTION_DIALOG_TAG = "EMOTION_DIALOG_TAG"
        /**
         * Intent extra keys read by initData and onNewIntent; STAR_ID is also put on the intent
         * that opens StarDetailActivity.
         */
        const val VIDEO_URL = "VIDEO_URL"
        const val VIDEO_TITLE = "VIDEO_TITLE"
        const val LIKE_COUNT = "LIKE_COUNT"
        const val STAR_ID = "STAR_ID"
        const val CONTENT_ID= "CONTENT_ID"
        /**
         * Bounds passed unchanged to blowHeart for every heart: scale between 0.5 and 1.0, alpha
         * bound 0.5, 3000 ms duration, horizontal bound 200 and vertical travel between 200 and
         * 1000.
         */
        private const val SCALE_BIG_BOUND = 1.0f
        private const val SCALE_SMALL_BOUND = 0.5f
        private const val ANIM_DURATION = 3000L
        private const val TRANSLATION_Y_MAX = 1000
        private const val TRANSLATION_Y_MIN = 200
        private const val TRANSLATION_X_BOUND = 200
        private const val ALPHA_BOUND = 0.5f
    }

    /**
     * Wraps mList itself, so every change to mList must be followed by a notify call on this
     * adapter on the UI thread.
     */
    internal lateinit var mAdapter: VideoConversationAdapter2
    internal lateinit var mViewModel: VideoDetailActivityViewModel
    /**
     * Read from the PK_USER_ID preference; 0 or below means no login, which hides the follow
     * button and blocks sending.
     */
    internal var mUserId = 0

    /**
     * Topic id of the joined chat group, parsed from the joinGroup result; it stays 0 until a join
     * succeeds, and iSendMsg and getHistory use whatever value it holds at the time.
     */
    private var mGroupId = 0L
    private var mVideoUrl = ""
    internal var mContentId = 0
    private var mVideoTitle = ""
    /**
     * The setter writes the count into txtHeartCount on every assignment, so it can only be
     * assigned once the layout is set, including the assignments in initData and onNewIntent.
     */
    var mLikeCount = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.txtHeartCount).text = field.toString()
        }
    private var mStarId = 0
    /**
     * User id of the star, taken from the star detail result and sent with follow and unfollow;
     * mStarId is the id used to fetch details and to open StarDetailActivity.
     */
    private var mStarUserId = 0
    /**
     * Decides in displayByFollow how the follow button looks and in onClick whether a tap follows
     * or unfollows.
     */
    private var mIsFollowed = false
    /**
     * Created only on Android O and later; on older versions it stays null and goToPip finishes
     * the activity instead.
     */
    private var mPictureInPictureParamsBuilder: PictureInPictureParams.Builder? = null
    /**
     * Chat messages shown in the list; history replaces its contents, displayMsg appends to it,
     * and refresh clears it.
     */
    val mList = arrayListOf<ChatMsg>()

    /**
     * The six heart views, filled in initViews; their positions are the index range used by the
     * like animation in onClick.
     */
    private val mHeartList = arrayListOf<ImageView>()

    private val mRandom by lazy {
        Random()
    }

    private var mNickname = ""
    private var mAvatar = ""

    /**
     * Registered in initViews for the app's local broadcast actions and unregistered in onDestroy.
     */
    private val mReceiver = MyReceiver()

    private val mTencent by lazy {
        Tencent.createInstance("YOUR_QQ_APP_ID", this)
    }

    //横屏时隐藏的控件
    private val mViewHideList = arrayListOf<View>()

    private val mFollowedTextColor by lazy {
        Color.parseColor("#ffffff")
    }

    private val mUnfollowedTextColor by lazy {
        Color.parseColor("#080a30")
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_video_detail
    }

    /**
     * Reads the video and star ids from the intent, records the current video id in preferences,
     * and attaches observers for every view model result before mViewModel is assigned.
     */
    override fun initData() {
        val intent = intent
        mVideoUrl = intent.getStringExtra(VIDEO_URL)
        mContentId = intent.getIntExtra(CONTENT_ID, 0)
        mVideoTitle = intent.getStringExtra(VIDEO_TITLE)
        mLikeCount = intent.getIntExtra(LIKE_COUNT, 0)
        mStarId = intent.getIntExtra(STAR_ID, 0)

        // PK_USER_ID defaults to 0 when no user has logged in; PK_VIDEO_ID is written so other
        // code reading preferences can see which video is open.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        mUserId = sharedPreferences.getInt("PK_USER_ID", 0)

        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putInt("PK_VIDEO_ID", mContentId)
        sharedPreferencesEditor.apply()

        // Each call here passes false and placeholder arguments only to obtain a LiveData to
        // observe; the same methods are called again with true and real ids elsewhere in this
        // class, and those later calls are not observed, so their results show only if the view
        // model delivers them through the LiveData observed here.
        val viewModel = ViewModelProviders.of(this)[VideoDetailActivityViewModel::class.java]
        viewModel.joinGroup(false, 0, 0, 0, 0L).observe(this, Observer {
            if (it != null) {
                if (it.success) {
                    // A missing topicId gives 0, and a non-numeric one is caught and also gives 0,
                    // so a failed parse leaves the activity without a usable group.
                    mGroupId = try {
                        it.topicId?.toLong() ?: 0L
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0L
                    }
                    LogUtil.w(TAG, "getHistory after group ${UserManager.getInstance()?.onHandleMIMCMsgListener == null}")
                    // History is pulled only after a successful join, because getHistory needs
                    // mGroupId.
                    getHistory()
                } else {
                    showToast(this, it.msg ?: "")
                }
            }
        })

        viewModel.getPersonalInfo(false, 0).observe(this, Observer {
            if (it != null) {
                if (it.success) {
                    val data = it.data
                    if (data != null) {
                        mNickname = data.nickName ?: ""
                        mAvatar = data.userUrl ?: ""
                    }
                }
            }
        })

        // The star result sets the follow state and the avatar, then restyles the follow button to
        // match.
        viewModel.getStarDetail(false, 0, 0).observe(this, Observer {
            if (it != null) {
                if (it.success) {
                    val data = it.data
                    if (data != null) {
                        mStarUserId = data.userId
                        mIsFollowed = data.isFollowStar

                        Glide.with(this)
                                .load(data.picUrl)
                                .apply(GLIDE_OPTIONS_AVATAR)
                                .into(findViewById<CircleImageView>(R.id.imgAvatar))

                        displayByFollow()
                    }
                }
            }
        })

        // Both follow observers stop the loader shown in onClick, show the server message, and on
        // success flip mIsFollowed and broadcast the change so other screens can update.
        viewModel.followStar(false, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    mIsFollowed = true
                    displayByFollow()
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_FOLLOW_STAR"))
                }
            }
        })

        viewModel.unfollowStar(false, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    mIsFollowed = false
                    displayByFollow()
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_UNFOLLOW_STAR"))
                }
            }
        })

        // The result is the new like count from the server; a null result leaves the shown count
        // unchanged.
        viewModel.addVideoLikes(false, 0).observe(this, Observer {
            it ?: return@Observer
            mLikeCount = it
        })

        mViewModel = viewModel

        // PictureInPictureParams exists only on API 26 and later, so the builder is created only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()
        }
    }

    override fun initViews() {
        // Each heart's tag holds its HeartColor, so the colour travels with the view into the
        // animation code.
        mHeartList.add(findViewById<ImageView>(R.id.heartOrange1).apply {
            tag = HeartColor.ORANGE
        })
        mHeartList.add(findViewById<ImageView>(R.id.heartOrange2).apply {
            tag = HeartColor.ORANGE
        })
        mHeartList.add(findViewById<ImageView>(R.id.heartBlue1).apply {
            tag = HeartColor.BLUE
        })
        mHeartList.add(findViewById<ImageView>(R.id.heartBlue2).apply {
            tag = HeartColor.BLUE
        })
        mHeartList.add(findViewById<ImageView>(R.id.heartGreen1).apply {
            tag = HeartColor.GREEN
        })
        mHeartList.add(findViewById<ImageView>(R.id.heartGreen2).apply {
            tag = HeartColor.GREEN
        })

        // Views hidden by hideViews when the screen is not in portrait, including all six hearts.
        mViewHideList.add(findViewById<View>(R.id.viewBg))
        mViewHideList.add(findViewById<RecyclerView>(R.id.recyclerView))
        mViewHideList.add(findViewById<EditText>(R.id.input1))
        mViewHideList.add(findViewById<ImageButton>(R.id.ib_smile_parent))
        mViewHideList.addAll(mHeartList)
        mViewHideList.add(findViewById<LikeView>(R.id.likeView))
        mViewHideList.add(findViewById<ConstraintLayout>(R.id.constraintLayoutInfo))

        findViewById<TextView>(R.id.txtTitle).text = mVideoTitle

        // Uses mViewModel, so initData must have run before this point.
        tryToGetStar()

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = VideoConversationAdapter2(mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // These Jzvd settings are static and apply to every player in the app; the player then
        // starts playing and switches straight to fullscreen through a simulated button tap.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        findViewById<MyJzvd>(R.id.videoPlayer).setUp(mVideoUrl, mVideoTitle, 0)
        findViewById<MyJzvd>(R.id.videoPlayer).startVideo()
        findViewById<MyJzvd>(R.id.videoPlayer).fullscreenButton.performClick()

        findViewById<LikeView>(R.id.likeView).setOnClickListener(this)

        // Sends the typed text for the Send or Done action, or for an Enter key-down event; only
        // empty text is skipped, so text made of spaces is still sent.
        findViewById<EditText>(R.id.input1).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                var isSendMsg = false
                if (i == EditorInfo.IME_ACTION_SEND) {
                    isSendMsg = true
                }
                if (i == EditorInfo.IME_ACTION_DONE) {
                    isSendMsg = true
                }
                if (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.keyCode && keyEvent.action == KeyEvent.ACTION_DOWN) {
                    isSendMsg = true
                }
                if (isSendMsg) {
                    val content = findViewById<EditText>(R.id.input1).text.toString()
                    LogUtil.w(TAG, "content=$content")
                    if (content.isNotEmpty()) {
                        iSendMsg("TEXT", content)
                        findViewById<EditText>(R.id.input1).setText("")
                    }
                }
                // Returning true consumes every editor action, including ones that sent nothing.
                return true
            }
        })

        findViewById<TextView>(R.id.txtFollow).setOnClickListener(this)

        findViewById<CircleImageView>(R.id.imgAvatar).setOnClickListener(this)

        findViewById<ImageButton>(R.id.ib_smile_parent).setOnClickListener(this)

        // Triggers the profile request whose result fills mNickname and mAvatar, which are
        // attached to every sent message.
        mViewModel.getPersonalInfo(true, mUserId)

        // Every action listed here must have a matching branch in MyReceiver.onReceive, or the
        // broadcast is received and ignored.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.CHECK_OUT")
        intentFilter.addAction("com.caldalix.eentertainment.ON_VIDEO_SHARE_WECHAT")
        intentFilter.addAction("com.caldalix.eentertainment.ON_VIDEO_SHARE_TIMELINE")
        intentFilter.addAction("com.caldalix.eentertainment.ON_VIDEO_SHARE_QQ")
        intentFilter.addAction("com.caldalix.eentertainment.ON_VIDEO_SHARE_QZONE")
        intentFilter.addAction("com.caldalix.eentertainment.ON_VIDEO_SHARE_WEIBO")
        intentFilter.addAction("com.caldalix.eentertainment.ON_MESSAGE_SEND_VIDEO_FULLSCREEN")
        intentFilter.addAction("com.caldalix.eentertainment.LOGIN")
        intentFilter.addAction("com.caldalix.eentertainment.ON_VIDEO_SMILE")
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
        // Removes the same listener instance that onResume installs, so UserManager stops calling
        // back into this destroyed activity.
        UserManager.getInstance()?.removeHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
        LogUtil.w(TAG, "onDestroy")
    }

    /**
     * When the player consumes the back press nothing else happens; otherwise back tries to enter
     * picture-in-picture instead of leaving at once.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            LogUtil.w(TAG, "onBackPressed-----------------------1")
            return
        }
        LogUtil.w(TAG, "onBackPressed-----------------------2")
        goToPip()
    }

    /**
     * On Android O and later back enters picture-in-picture unless the activity is already in it;
     * on older versions, where that mode is not available, the activity simply finishes.
     */
    private fun goToPip() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.w(TAG, "goToPip-----------------------1")
            if (!isInPictureInPictureMode) {
                LogUtil.w(TAG, "goToPip-----------------------2")
                // The PiP window takes the player's current on-screen width and height as its
                // aspect ratio, for example 1080 by 608.
                mPictureInPictureParamsBuilder?.setAspectRatio(Rational(findViewById<MyJzvd>(R.id.videoPlayer).width, findViewById<MyJzvd>(R.id.videoPlayer).height))
                enterPictureInPictureMode(mPictureInPictureParamsBuilder?.build())
            }
        } else {
            LogUtil.w(TAG, "goToPip-----------------------3")
            finish()
        }
    }

    /**
     * Stopping releases all players and logs the MIMC user out, so onResume must log in or join
     * again to receive chat.
     */
    override fun onStop() {
        super.onStop()
        Jzvd.releaseAllVideos()
        UserManager.getInstance()?.newUser(mUserId.toString())?.logout()
    }

    /**
     * Handles the like view, follow text, avatar and smile button; other views fall through with
     * no action.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.likeView -> {
                // Clearing without animation and then checking replays the like animation on every
                // tap.
                findViewById<LikeView>(R.id.likeView).setCheckedWithoutAnimator(false)
                findViewById<LikeView>(R.id.likeView).setChecked(true)

                // With six hearts the bound is 9, so nextInt gives 0 to 8: 0 to 5 animate that
                // single heart (6 in 9 chance), while 6, 7 or 8 animate all six at once (3 in 9
                // chance).
                val limit = mHeartList.size + 3

                val index = mRandom.nextInt(limit)

                if (index in 0 until mHeartList.size) {
                    val heart = mHeartList[index]
                    doHeartAnim(heart)
                } else {
                    mHeartList.forEach {
                        doHeartAnim(it)
                    }
                }

                // The new like count arrives through the addVideoLikes observer, which updates
                // mLikeCount.
                mViewModel.addVideoLikes(true, mContentId)
            }
            // The loader shown here is stopped by the follow and unfollow observers in initData.
            R.id.txtFollow -> {
                LatteLoader.showLoading(this)
                if (mIsFollowed) {
                    mViewModel.unfollowStar(true, mStarUserId, mUserId)
                } else {
                    mViewModel.followStar(true, mStarUserId, mUserId)
                }
            }
            // Opens the star's page and closes this screen, so the video is not kept running
            // behind it.
            R.id.imgAvatar -> {
                val intent = Intent(this, StarDetailActivity::class.java)
                intent.putExtra(STAR_ID, mStarId)
                startActivity(intent)
                finish()
            }
            // The same lazy dialog instance is reused; the button shows 5 columns, while the
            // fullscreen broadcast shows 10.
            R.id.ib_smile_parent -> {
                mEmotionsDialog.spanCount = 5
                mEmotionsDialog.show(supportFragmentManager, EMOTION_DIALOG_TAG)
            }
        }
    }

    private fun doHeartAnim(heart: ImageView) {
        blowHeart(random = mRandom,
                heart = heart,
                tanslationXBound = TRANSLATION_X_BOUND,
                tanslationYMax = TRANSLATION_Y_MAX,
                tanslationYMin = TRANSLATION_Y_MIN,
                scaleBigBound = SCALE_BIG_BOUND,
                scaleSmallBound = SCALE_SMALL_BOUND,
                alphaBound = ALPHA_BOUND,
                animDuration = ANIM_DURATION)
    }

    /**
     * Restores the controls hidden by onPause, then connects to chat.
     */
    override fun onResume() {
        LogUtil.w(TAG, "onResume")
        super.onResume()
        findViewById<LikeView>(R.id.likeView).visibility = View.VISIBLE
        mHeartList.forEach {
            it.visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.input1).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.ib_smile_parent).visibility = View.VISIBLE

        // The listener is installed on every resume. Login happens only when the user is not
        // already online, and the ONLINE status callback then joins the group for mContentId;
        // a user already online (signed in on the personal centre) joins at once.
        UserManager.getInstance()?.setHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
        LogUtil.w(TAG, "on resume is null = ${UserManager.getInstance()?.onHandleMIMCMsgListener == null}")
        // A user already online joins the group straight away; otherwise login runs and the ONLINE
        // callback joins.
        if (UserManager.getInstance()?.newUser(mUserId.toString())?.isOnline == true) {
            mViewModel.joinGroup(true, mUserId, 1, mContentId, 0)
            return
        }
        UserManager.getInstance()?.newUser(mUserId.toString())?.login()
    }

    /**
     * Hides the like, heart, input and smile controls while paused, which includes the
     * picture-in-picture window, since entering that mode pauses the activity.
     */
    override fun onPause() {
        LogUtil.w(TAG, "onPause")
        super.onPause()
        findViewById<LikeView>(R.id.likeView).visibility = View.INVISIBLE
        mHeartList.forEach {
            it.visibility = View.INVISIBLE
        }
        findViewById<EditText>(R.id.input1).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.ib_smile_parent).visibility = View.INVISIBLE
    }

    /**
     * Reads the current configuration rather than newConfig; portrait shows the views in
     * mViewHideList and any other orientation hides them.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideViews(false)
        } else {
            hideViews(true)
        }
    }

    /**
     * Built on first use; tapping an emotion closes the dialog and sends its icon URL, wrapped in
     * square brackets, as a PIC_FILE message.
     */
    private val mEmotionsDialog: EmotionsDialog by lazy {
        EmotionsDialog.newInstance().apply {
            onEmotionClickListener = object : EmotionAdapter.OnEmotionClickListener {
                override fun onEmotionClick(emotion: Emotion) {
                    dismiss()
                    LogUtil.w(TAG, emotion.title)
                    iSendMsg("PIC_FILE", "[${emotion.iconUrl}]")
                }
            }
        }
    }

    /**
     * Installed on UserManager in onResume and removed in onDestroy; callbacks may come off the UI
     * thread, so every view change goes through runOnUiThread.
     */
    private val mOnHandleMIMCMsgListener = object : SimpleMIMCMsgListener() {
        override fun onHandleMessage(chatMsg: ChatMsg?) {
            LogUtil.w(TAG, "onHandleMessage")
            chatMsg ?: return
            // Single messages are shown only when they come from this user's own account; every
            // other single message is ignored.
            if (mUserId.toString() == chatMsg.fromAccount) {
                displayMsg(chatMsg)
            }
        }

        // Every non-null group message is appended, with no check on which group or video it
        // belongs to.
        override fun onHandleGroupMessage(chatMsg: ChatMsg?) {
            LogUtil.w(TAG, "onHandleGroupMessage")
            chatMsg ?: return
            LogUtil.w(TAG, "onHandleGroupMessage chatMsg.bizType=${chatMsg.bizType}")
            displayMsg(chatMsg)
        }

        // Joining the group for mContentId only after the ONLINE status makes sure the join runs
        // once the user is logged in; other statuses are only logged.
        override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {
            status ?: return
            if (status == MIMCConstant.OnlineStatus.ONLINE) {
                LogUtil.w(TAG, "用户上线了")
                LogUtil.w(TAG, "mUserId=$mUserId")
                LogUtil.w(TAG, "mContentId=$mContentId")
                mViewModel.joinGroup(true, mUserId, 1, mContentId, 0)
            } else {
                LogUtil.w(TAG, "用户下线了")
            }
        }

        // Runs on the UI thread because the toast is shown from a MIMC callback.
        override fun onHandleSendGroupMessageTimeout(groupMessage: MIMCGroupMessage?) {
            runOnUiThread {
                showToast(this@VideoDetailActivity, "发送超时")
            }
        }

        override fun onHandleJoinUnlimitedGroup(topicId: Long, code: Int, errMsg: String?) {
            LogUtil.w(TAG, "加入群聊: topicId=$topicId, code=$code, errMsg=$errMsg")
        }

        override fun onHandleQuitUnlimitedGroup(topicId: Long, code: Int, errMsg: String?) {
            LogUtil.w(TAG, "退出群聊: topicId=$topicId, code=$code, errMsg=$errMsg")
        }

        // Only a successful pull whose body has code 200 changes the list; any other result is
        // logged and dropped.
        override fun onHandlePullP2THistory(json: String?, isSuccess: Boolean) {
            LogUtil.w("P2THistory", "json=$json, isSuccess=$isSuccess")
            if (isSuccess) {
                json ?: return
                val response = Gson().fromJson(json, PullP2THistoryResponse::class.java)
                if (response.code == 200) {
                    val list = arrayListOf<ChatMsg>()
                    response.data?.messages?.forEach {
                        it ?: return@forEach
                        val gson = Gson()
                        // The payload is decoded twice: each message's Base64 payload is a JSON
                        // HistoryMsgResponse, and that object's own payload is Base64 again and
                        // becomes the Msg body.
                        val bs = Base64.decode(it.payload)
                        val historyMsg = gson.fromJson(String(bs), HistoryMsgResponse::class.java)
                        // Each history entry becomes a group ChatMsg, so it renders like live
                        // group messages; null entries are skipped.
                        val msg = Msg(historyMsg.version, historyMsg.msgId, historyMsg.timestamp, Base64.decode(historyMsg.payload), historyMsg.nickName, historyMsg.headUrl, historyMsg.msgType)
                        val chatMsg = ChatMsg()
                        chatMsg.fromAccount = it.fromAccount
                        chatMsg.msg = msg
                        chatMsg.setSingle(false)
                        chatMsg.bizType = it.bizType
                        list.add(chatMsg)
                    }
                    // History replaces the list contents, so a repeated pull does not duplicate
                    // messages. refresh() clears mList before rejoining, so a new video does not show the old chat.
                    runOnUiThread {
                        mList.clear()
                        mList.addAll(list)
                        mAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(mAdapter.itemCount - 1)
                        LocalBroadcastManager.getInstance(this@VideoDetailActivity).sendBroadcast(Intent("com.caldalix.eentertainment.ON_GROUP_MSG_TO_VIDEO"))
                    }
                }
            }
        }
    }

    /**
     * Appends one message on the UI thread, scrolls to the newest item and broadcasts
     * ON_GROUP_MSG_TO_VIDEO so other screens can show it too.
     */
    internal fun displayMsg(chatMsg: ChatMsg) {
        runOnUiThread {
            mList.add(chatMsg)
            mAdapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(mAdapter.itemCount - 1)
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_GROUP_MSG_TO_VIDEO"))
        }
    }

    /**
     * Resets the screen for the video now stored in the fields: title, star, an empty chat list, a
     * new player set up in fullscreen, then a fresh group join and profile request.
     */
    private fun refresh() {
        findViewById<TextView>(R.id.txtTitle).text = mVideoTitle
        tryToGetStar()
        mList.clear()
        mAdapter.notifyDataSetChanged()
        // Every player is released before the new URL is set up, so two videos never play at once.
        Jzvd.releaseAllVideos()
        findViewById<MyJzvd>(R.id.videoPlayer).setUp(mVideoUrl, mVideoTitle, 0)
        findViewById<MyJzvd>(R.id.videoPlayer).startVideo()
        findViewById<MyJzvd>(R.id.videoPlayer).fullscreenButton.performClick()
        mViewModel.joinGroup(true, mUserId, 1, mContentId, 0)
        mViewModel.getPersonalInfo(true, mUserId)
    }

    /**
     * Runs when the activity is reopened with a new intent; only a different content id reloads
     * the screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.w(TAG, "onNewIntent")
        intent ?: return
        val contentId = intent.getIntExtra(CONTENT_ID, 0)

        // Opening the same video again keeps the current playback and chat as they are.
        if (contentId == mContentId) {
            return
        }

        mContentId = contentId
        mVideoUrl = intent.getStringExtra(VIDEO_URL)
        mVideoTitle = intent.getStringExtra(VIDEO_TITLE)
        mLikeCount = intent.getIntExtra(LIKE_COUNT, 0)
        mStarId = intent.getIntExtra(STAR_ID, 0)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        mUserId = sharedPreferences.getInt("PK_USER_ID", 0)

        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putInt("PK_VIDEO_ID", mContentId)
        sharedPreferencesEditor.apply()

        refresh()
    }

    /**
     * Inner class, so each branch reads and writes the activity's fields directly.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.CHECK_OUT" -> {
                    finish()
                }

                "com.caldalix.eentertainment.LOGIN" -> {
                    // Only refreshes mUserId; the follow button and chat connection are not
                    // updated here.
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@VideoDetailActivity)
                    mUserId = sharedPreferences.getInt("PK_USER_ID", 0)
                }

                "com.caldalix.eentertainment.ON_VIDEO_SHARE_WECHAT" -> {
                    shareToWechat(SharePlatform.WEIXIN)
                }

                "com.caldalix.eentertainment.ON_VIDEO_SHARE_TIMELINE" -> {
                    shareToWechat(SharePlatform.TIMELINE)
                }

                "com.caldalix.eentertainment.ON_VIDEO_SHARE_QQ" -> {
                    // The QQ share sends the title as both title and summary, with the video URL
                    // as the link.
                    val params = Bundle()
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, mVideoTitle)
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mVideoTitle)
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mVideoUrl)
                    mTencent.shareToQQ(this@VideoDetailActivity, params, null)
                }

                "com.caldalix.eentertainment.ON_VIDEO_SHARE_QZONE" -> {
                    // The Qzone image-and-text share is given an empty image list.
                    val params = Bundle()
                    params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
                    params.putString(QzoneShare.SHARE_TO_QQ_TITLE, mVideoTitle)
                    params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, mVideoTitle)
                    params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mVideoUrl)
                    params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, arrayListOf())
                    mTencent.shareToQzone(this@VideoDetailActivity, params, null)
                }

                "com.caldalix.eentertainment.ON_VIDEO_SHARE_WEIBO" -> {
                    // A new handler is created and registered on every Weibo share broadcast.
                    val weiboMessageHandler = WbShareHandler(this@VideoDetailActivity)
                    weiboMessageHandler.registerApp()
                    val message = WeiboMultiMessage()
                    val webpageObject = WebpageObject()
                    val textObject = TextObject()
                    textObject.text = "$mVideoTitle$mVideoUrl"
                    textObject.title = mVideoTitle
                    val imageObject = ImageObject()
                    message.textObject = textObject
                    message.imageObject = imageObject
                    message.mediaObject = webpageObject
                    weiboMessageHandler.shareMessage(message, false)
                }

                "com.caldalix.eentertainment.ON_MESSAGE_SEND_VIDEO_FULLSCREEN" -> {
                    // Text typed in the fullscreen player arrives here and is sent the same way as
                    // text typed on this screen.
                    val content = intent.getStringExtra("IK_SEND_CONTENT")
                    LogUtil.w(TAG, "收到全屏下发送的消息=$content")
                    iSendMsg("TEXT", content)
                }

                "com.caldalix.eentertainment.ON_VIDEO_SMILE" -> {
                    LogUtil.w(TAG, "BA_ON_VIDEO_SMILE")
                    // Opened from fullscreen with 10 columns instead of the 5 used by the smile
                    // button.
                    mEmotionsDialog.spanCount = 10
                    mEmotionsDialog.show(supportFragmentManager, EMOTION_DIALOG_TAG)
                }
            }
        }
    }

    /**
     * Shares the video URL to WeChat with the title as title and description and the launcher icon
     * as thumbnail.
     */
    private fun shareToWechat(platform: SharePlatform) {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)

        val mediaObject = WXVideoObject()
        mediaObject.videoUrl = mVideoUrl

        // If the icon cannot be decoded as a bitmap, nothing is compressed and the thumbnail is an
        // empty byte array.
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val arrayOutputStream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream)

        val msg = WXMediaMessage()
        msg.mediaObject = mediaObject
        msg.title = mVideoTitle
        msg.description = mVideoTitle
        msg.thumbData = arrayOutputStream.toByteArray()

        val req = SendMessageToWX.Req()
        req.transaction = "video"
        req.message = msg
        // WEIXIN goes to a chat session; any other platform value goes to the timeline.
        req.scene = when (platform) {
            SharePlatform.WEIXIN -> {
                SendMessageToWX.Req.WXSceneSession
            }
            else -> {
                SendMessageToWX.Req.WXSceneTimeline
            }
        }
        api.sendReq(req)
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their space in the layout.
     */
    private fun hideViews(isHide: Boolean) {
        mViewHideList.forEach {
            it.visibility = if (isHide) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
    }

    private fun getHistory() {
        val to = System.currentTimeMillis()
        // The window is the last 23 hours: 23 * 60 * 60 * 1000 = 82,800,000 ms, which still fits
        // in an Int before it is subtracted from the Long time.
        val from = to - 23 * 60 * 60 * 1000

        LogUtil.w(TAG, "getHistory mGroupId=$mGroupId")
        UserManager.getInstance()?.pullP2UHistory(mUserId.toString(), mGroupId.toString(), from.toString(), to.toString())
    }

    /**
     * The avatar shows only when there is a star id, and the follow button only when a user is
     * also logged in; star details are requested only in that case.
     */
    private fun tryToGetStar() {
        if (mStarId > 0) {
            findViewById<CircleImageView>(R.id.imgAvatar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtFollow).visibility = if (mUserId > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            mViewModel.getStarDetail(true, mUserId, mStarId)
        } else {
            findViewById<CircleImageView>(R.id.imgAvatar).visibility = View.GONE
            findViewById<TextView>(R.id.txtFollow).visibility = View.GONE
        }
    }

    /**
     * Followed shows dark background, white text and a fixed label; unfollowed shows a bordered
     * background, dark text and the follow string resource.
     */
    private fun displayByFollow() {
        if (mIsFollowed) {
            findViewById<TextView>(R.id.txtFollow).setBackgroundResource(R.drawable.bg_darkblue_radius)
            findViewById<TextView>(R.id.txtFollow).setTextColor(mFollowedTextColor)
            findViewById<TextView>(R.id.txtFollow).text = "已关注"
        } else {
            findViewById<TextView>(R.id.txtFollow).setBackgroundResource(R.drawable.bg_white_darkblue_border_radius)
            findViewById<TextView>(R.id.txtFollow).setTextColor(mUnfollowedTextColor)
            findViewById<TextView>(R.id.txtFollow).setText(R.string.follow)
        }
    }

    /**
     * Sends a TEXT or PIC_FILE message to the current group with this user's nickname and avatar;
     * without a login it shows a toast and sends nothing.
     */
    internal fun iSendMsg(type: String, content: String) {
        if (mUserId <= 0) {
            showToast(this, "您未登陆，请登陆后再发表")
            return
        }
        val userManager = UserManager.getInstance()
        val mimcUser = userManager.newUser(mUserId.toString())
        if (mimcUser != null) {
            // Kotlin's toByteArray encodes the text as UTF-8.
            val msgBytes: ByteArray = content.toByteArray()

            userManager.sendGroupMsg(mGroupId, msgBytes, type, true, mNickname, mAvatar)
        }
    }

}
