/*
 * Shows one news article with its paged list of top-level comments, and lets the user like the
 * article or a comment, post a comment, and share the article to WeChat, QQ, Qzone or Weibo.
 * initData attaches one observer for each view-model result. initViews then starts the article and
 * notification requests, and it uses mViewModel, which initData assigns, so initData has to run
 * first. When the article arrives, its rows go into mList ahead of the comments and that observer
 * asks for the first comment page; later pages come from the load-more listener. Single comment
 * rows are updated in place through shared fields that remember the last comment touched, and
 * local broadcasts keep those rows and other screens in step.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NewsDetail
import com.caldalix.eentertainment.data.adapter.NewsDetailAdapter2
import com.caldalix.eentertainment.data.net.GetFirstCommentsModel
import com.caldalix.eentertainment.data.viewmodel.NewsDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.eentertainment.util.SharePlatform
import com.caldalix.eentertainment.util.launchMainActivity
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

import kotlinx.android.synthetic.main.activity_news_detail.*

import java.io.ByteArrayOutputStream

/**
 * Rows in mList are NewsDetail values told apart by layoutId: 1 holds the article, 3 is one
 * top-level comment, 4 is the placeholder shown when the first page has no comments, and 5 and 2
 * are fixed rows added right after the article.
 */
class NewsDetailActivity : RefreshPagingBaseActivity<NewsDetail>(), View.OnClickListener {
    private var mType: Int = 5
    private var mContentId: Int = 0
    private var mIsFree: Boolean = false
    private var mIsLike = false
    private var mCount = 0
    private var mSource = 0
    private var mUserIsVip: Boolean = false //whether the user is a VIP
    private var mContent = ""
    private var mNotificationId = 0

    private lateinit var mViewModel: NewsDetailActivityViewModel

    private var mUserId = 0
    private var mId = 0
    private var mAddressId = 0
    private var mVersion = 0
    /**
     * Set just before each like or dislike request and read again when the response arrives, so
     * the most recent click decides which target the result is applied to.
     */
    private var mLikeType = LikeType.NEWS //判断哪个类别点赞
    /**
     * Set when a comment page comes back null or unsuccessful, so the next load-more asks for the
     * same page instead of advancing; for example, a failed page 2 is requested again as page 2.
     */
    private var mRetryCurrentPage = false

    private val mReceiver = MyReceiver()

    /**
     * The views of the comment row last touched. Like results and broadcasts write straight into
     * them rather than rebinding the whole row.
     */
    private var mCommentLikeTextView: TextView? = null
    private var mCommentCountTextView: TextView? = null
    var mNewsUrl = ""
    var mNewsTitle = ""
    var mNewsSummary = ""
    var mNewsImgUrl = ""

    private var mUserAvatar = ""
    private var mUserName = ""

    /**
     * The comment whose like or dislike request is pending; the like observers set its isLike and
     * favorite from the response.
     */
    private var mTargetLikeComment: NewsDetail? = null
    /**
     * The comment last passed through the adapter's second callback; the receiver changes it only
     * when a broadcast carries its id.
     */
    private var mTargetCommentDetail: NewsDetail? = null

    private lateinit var mAdapter: NewsDetailAdapter2

    /**
     * Created on the first QQ or Qzone share, not when the activity starts.
     */
    private val mTencent: Tencent by lazy {
        Tencent.createInstance("YOUR_QQ_APP_ID", this)
    }

    override fun getMLayoutResId(): Int = R.layout.activity_news_detail

    override fun initData() {
        val intent = getIntent()
        mContentId = intent.getIntExtra(CONTENT_ID, 0)
        mIsFree = intent.getBooleanExtra(IS_FREE, false)
        mNotificationId = intent.getIntExtra(NOTIFICATION_ID, 0)
        LogUtil.w(TAG, "mContentId=" + mContentId)
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(NewsDetailActivityViewModel::class.java)
        // In this file, view-model calls made with false and zeroed arguments are only observed,
        // while calls made with true and real ids (initViews, onClick, the adapter callbacks) are
        // the ones that start requests.
        mViewModel.getNews(false, 0, 0).observe(this, Observer {
            it?.let {
                // When isShow is false the article is not shown, and the response's msg goes into
                // a dialog instead.
                if (it.isShow) {
                    it.data?.let {
                        mIsLike = it.isLike
                        mNewsUrl = it.content ?: ""
                        mNewsTitle = it.title ?: ""
                        // A null or empty summary falls back to the title, so the share summary
                        // always has text.
                        mNewsSummary = if (it.summary.isNullOrEmpty()) mNewsTitle else (it.summary ?: "")
                        mNewsImgUrl = it.hp ?: ""
                        displayByLike()
                        // The article row is added first so it sits at index 0, then rows 5 and 2
                        // follow; every comment row is appended after these three.
                        mList.add(
                            NewsDetail(
                                1, "", "",
                                it.updateTime ?: "",
                                it.content ?: "",
                                0,
                                it.title ?: "",
                                it.hits,
                                mContentId,
                                it.isLike,
                                0, "", 0
                            )
                        )
                        mList.add(NewsDetail(5, "", "", "", "", 0, "", 0, 0, false, 0, "", 0))
                        mList.add(NewsDetail(2, "", "", "", "", 0, "", 0, 0, false, 0, "", 0))
                        mAdapter.notifyDataSetChanged()
                        //懒加载评论
                        mViewModel.getComment(true, mContentId, 1, mUserId, mPageController.getCurrentPage(), 10)

                        // A local broadcast carrying this article's id and hit count tells other
                        // screens it has been read.
                        val i2 = Intent("com.caldalix.eentertainment.ON_READ_NEWS")
                        i2.putExtra("IK_NEWS_ID", mContentId)
                        i2.putExtra("IK_NEWS_HIT", it.hits)
                        LocalBroadcastManager.getInstance(this@NewsDetailActivity).sendBroadcast(i2)
                    }
                } else {
                    // The dialog cannot be cancelled, so the user either opens
                    // VipRenewalFeeActivity, which leaves this activity underneath, or closes this
                    // screen.
                    AlertDialog.Builder(this@NewsDetailActivity)
                        .setTitle("提示")
                        .setMessage(it.msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                val intent = Intent(this@NewsDetailActivity, VipRenewalFeeActivity::class.java)
                                startActivity(intent)
                            }
                        })
                        .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                this@NewsDetailActivity.finish()
                            }
                        })
                        .show()
                }
            }
        })
        // The load-more spinner is stopped for every result, whether it failed or not.
        mViewModel.getComment(false).observe(this, Observer {
            mSrl1.finishLoadMore()
            if (it == null || !it.success) mRetryCurrentPage = true
            if (it != null && it.success) {
                mPageController.setTotalPages(it.totalPage)
                // A non-empty page is converted on a background thread. An empty page adds the
                // single placeholder row (layoutId 4) only on the first page; an empty later page
                // adds nothing.
                if (!it.data.isNullOrEmpty()) {
                    it.data?.let {
                        // Maps each non-null comment model to a layoutId 3 row off the main
                        // thread. onPostExecute then appends the rows on the main thread, so mList
                        // is only changed there.
                        object : AsyncTask<List<GetFirstCommentsModel>, Void, List<NewsDetail>>() {
                            override fun doInBackground(vararg datas: List<GetFirstCommentsModel>): List<NewsDetail> {
                                val result = ArrayList<NewsDetail>()
                                datas[0]?.forEach {
                                    it?.let {
                                        result.add(NewsDetail(3, it.userUrl ?: "", it.myNickName ?: "",
                                            it.dateTime ?: "", it.content ?: "",
                                            it.count, "", 0, it.id, it.isLike, it.userId, "",
                                            it.secondCommentCount))
                                    }
                                }
                                return result
                            }

                            override fun onPostExecute(result: List<NewsDetail>?) {
                                result?.let {
                                    // Rows go at the end: with the three fixed rows already
                                    // present and 10 new comments, notifyItemRangeInserted(3, 10)
                                    // is called.
                                    val startIndex = mList.size
                                    mList.addAll(it)
                                    mAdapter.notifyItemRangeInserted(startIndex, it.size)
                                }
                            }
                        }.execute(it)
                    }
                } else if (mPageController.isFirstPage()) {
                    val startIndex = mList.size
                    mList.add(NewsDetail(4, "", "", "", "", 0, "", 0, 0, false, 0, "", 0))
                    mAdapter.notifyItemRangeInserted(startIndex, 1)
                }
            }
        })
        // Hides the loader and shows the server message, or a fallback text when msg is null. On
        // success it opens CheckoutCounterActivity with the order id.
        mViewModel.createOrder(false).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                showToast(this@NewsDetailActivity, it.msg ?: "服务器异常")
                if (it.success) {
                    val intent = Intent(this@NewsDetailActivity, CheckoutCounterActivity::class.java)
                    intent.putExtra("ORDER_ID", it.orderId)
                    intent.putExtra("ORDER_MONEY", "")
                    // Order numbers are joined with commas, e.g. [12, 34] becomes "12,34"; a null
                    // list sends an empty string.
                    intent.putExtra("ORDER_NUM", it.orderNums?.joinToString(",") ?: "")
                    startActivity(intent)
                }
            }
        })
        // Runs after a comment sent from onClick. On success the empty-list placeholder is
        // removed, the input is cleared, and the new comment is inserted locally without reloading
        // the page.
        mViewModel.addFirstComment(false).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                showToast(this@NewsDetailActivity, it.msg ?: "")
                if (it.success) {
                    val targetHint: NewsDetail? = mList.find { it.layoutId == 4 }
                    targetHint?.let {
                        val pos = mList.indexOf(it)
                        mList.remove(it)
                        mAdapter.notifyItemRemoved(pos)
                    }
                    inputContent.setText("")
                    // Built from the avatar and name cached by the personal-info observer, the
                    // text captured in onClick, the current time and the id the server returned.
                    val newComment = NewsDetail(3, mUserAvatar, mUserName,
                        System.currentTimeMillis().toTime(), mContent, 0, "", 0, it.id, false, mUserId, "", 0)
                    // The new comment goes above the first existing comment, or at the end when
                    // there is none. For rows [1, 5, 2, 3, 3] it is inserted at index 3.
                    val firstComment: NewsDetail? = mList.find { it.layoutId == 3 }
                    val targetIndex = if (firstComment == null) {
                        mList.size
                    } else {
                        mList.indexOf(firstComment)
                    }
                    mList.add(targetIndex, newComment)
                    mAdapter.notifyItemInserted(targetIndex)
                }
            }
        })
        // Only successful responses are applied. For the article only the heart button changes;
        // for a comment, the stored row and its view take the like count the server returned.
        mViewModel.like(false, 0, 0, 0).observe(this, Observer { response ->
            response?.takeIf { it.success }?.let {
                when (mLikeType) {
                    LikeType.NEWS -> {
                        mIsLike = true
                        displayByLike()
                    }
                    LikeType.COMMENT -> {
                        mTargetLikeComment?.let {
                            it.isLike = true
                            it.favorite = response.count
                        }
                        mCommentLikeTextView?.let {
                            it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_45_f03c5d, 0, 0, 0)
                            it.text = response.count.toCount()
                        }
                    }
                }
            }
        })
        // Mirrors the like observer: on success it clears the like state, and for a comment it
        // shows the count from the response with the grey heart.
        mViewModel.dislike(false, 0, 0, 0).observe(this, Observer { response ->
            response?.let {
                if (it.success) {
                    when (mLikeType) {
                        LikeType.NEWS -> {
                            mIsLike = false
                            displayByLike()
                        }
                        LikeType.COMMENT -> {
                            mTargetLikeComment?.let {
                                it.isLike = false
                                it.favorite = response.count
                            }
                            mCommentLikeTextView?.let {
                                it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_45_949494, 0, 0, 0)
                                it.text = response.count.toCount()
                            }
                        }
                    }
                }
            }
        })
        // Caches avatar, name and VIP flag. The avatar and name are later used to build locally
        // inserted comments.
        mViewModel.getPersonalInfo(false, 0).observe(this, Observer {
            it?.takeIf { it.success }?.let {
                it.data?.let {
                    mUserAvatar = it.userUrl ?: ""
                    mUserName = it.nickName ?: ""
                    mUserIsVip = it.isVip
                }
            }
        })
        // After the notification is marked read, two broadcasts go out: one with the read
        // notification's id, and one saying whether unread notifications remain.
        mViewModel.readNotification(false, 0, 0).observe(this, Observer {
            it?.takeIf { it.success }?.let {
                //通知读取成功,广播已读的通知ID
                val i = Intent("com.caldalix.eentertainment.ON_READ_NOTIFICATION")
                i.putExtra("IK_NOTIFICATION_ID", mNotificationId)
                LocalBroadcastManager.getInstance(this).sendBroadcast(i)

                //通知个人中心页面,是否还有新消息
                val i2 = Intent("com.caldalix.eentertainment.ON_READ_NOTIFICATION_FOR_PERSONAL_CENTER")
                // For example, count 0 sends false and count 3 sends true.
                i2.putExtra("IK_HAS_NEW_NOTIFICATION", it.count > 0)
                LocalBroadcastManager.getInstance(this).sendBroadcast(i2)
            }
        })
        // Profile data is fetched only for a signed-in user; the LOGIN broadcast fetches it later
        // for a user who signs in from this screen.
        if (mUserId > 0) {
            mViewModel.getPersonalInfo(true, mUserId)
        }
    }

    /**
     * The adapter gets three callbacks: one for liking a comment, one that hands over a comment
     * and its two views, and one for sharing.
     */
    override fun setLayoutManagerAndAdapter() {
        mAdapter = NewsDetailAdapter2(mList,
            { data, button ->
                mLikeType = LikeType.COMMENT
                // The comment and its view are stored before any request, so the like observer
                // knows which row to update. The last argument is 2 here, while onClick passes 0
                // for the article.
                mCommentLikeTextView = button
                mTargetLikeComment = data
                if (isLogin()) {
                    if (data.isLike) {
                        mViewModel.dislike(true, data.id, mUserId, 2)
                    } else {
                        mViewModel.like(true, data.id, mUserId, 2)
                    }
                }
            },
            fun(data, commentButton, secondCommentsCountButton) {
                // The stored comment and views are what MyReceiver updates when a matching
                // broadcast arrives.
                mTargetCommentDetail = data
                mCommentLikeTextView = commentButton
                mCommentCountTextView = secondCommentsCountButton
            },
            fun(platform) {
                when (platform) {
                    SharePlatform.WEIXIN, SharePlatform.TIMELINE -> {
                        shareToWechat(platform)
                    }
                    SharePlatform.QQ -> {
                        val params = Bundle()
                        // QQ receives the article title, summary, URL and image URL in one bundle.
                        params.putInt("req_type", 1)
                        params.putString("title", mNewsTitle)
                        params.putString("summary", mNewsSummary)
                        params.putString("targetUrl", mNewsUrl)
                        params.putString("imageUrl", mNewsImgUrl)
                        mTencent.shareToQQ(this, params, null)
                    }
                    SharePlatform.QZONE -> {
                        val params = Bundle()
                        params.putInt("req_type", 1)
                        params.putString("title", mNewsTitle)
                        params.putString("summary", mNewsSummary)
                        params.putString("targetUrl", mNewsUrl)
                        val imgs = ArrayList<String>()
                        imgs.add(mNewsImgUrl)
                        // Qzone takes the image as a string list rather than a single string.
                        params.putStringArrayList("imageUrl", imgs)
                        mTencent.shareToQzone(this, params, null)
                    }
                    SharePlatform.WEIBO -> {
                        val handler = WbShareHandler(this@NewsDetailActivity)
                        handler.registerApp()
                        val weiboMessage = WeiboMultiMessage()
                        val mediaObject = WebpageObject() // 初始化 WebpageObject、WebpageObject 等第三方 SDK 的消息对象
                        val textObject = TextObject()
                        // The Weibo text is the title directly followed by the article URL.
                        textObject.text = mNewsTitle + mNewsUrl
                        textObject.title = mNewsTitle
                        val imageObj = ImageObject()
                        weiboMessage.textObject = textObject // 设置消息对象
                        weiboMessage.imageObject = imageObj
                        weiboMessage.mediaObject = mediaObject
                        handler.shareMessage(weiboMessage, false)
                    }
                }
            })
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    /**
     * Reloads whichever page the page controller currently holds; the load-more listener decides
     * beforehand whether to advance it.
     */
    override fun searchForMore() {
        mViewModel.getComment(true, mContentId, 1, mUserId, mPageController.getCurrentPage(), 10)
    }

    /**
     * The views and adapter must exist before getNews starts, because the news observer writes
     * into mList and mAdapter.
     */
    override fun initViews() {
        mSrl1 = findViewById(R.id.srl1)
        mLoadingLayout1 = findViewById(R.id.loadingLayout1)
        mLoadingLayout1?.showContent()
        mRecyclerView1 = findViewById(R.id.recyclerView1)
        initExtraView()
        setLayoutManagerAndAdapter()
        // Pull-to-refresh is off; this screen only grows its list by loading more.
        mSrl1.setEnableRefresh(false)
        // A failed page is retried first. Otherwise the listener advances while pages remain, or
        // marks the list as having no more data.
        mSrl1.setOnLoadMoreListener {
            if (mRetryCurrentPage) {
                mRetryCurrentPage = false
                searchForMore()
            } else if (mPageController.hasNextPage()) {
                mPageController.nextPage()
                searchForMore()
            } else {
                it.finishLoadMoreWithNoMoreData()
            }
        }
        // Starts the article request; the first comment page is requested only after it succeeds.
        mViewModel.getNews(true, mContentId, mUserId)
        mViewModel.readNotification(true, mUserId, mNotificationId)
        findViewById<ImageButton>(R.id.imgBtnSend).setOnClickListener(this)
        findViewById<ImageButton>(R.id.imgBtnLike).setOnClickListener(this)
    }

    /**
     * Sets up the toolbar and registers the local receiver; onDestroy unregisters it.
     */
    override fun initExtraView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // The toolbar's back arrow opens the main activity before finishing, the same as
            // onBackPressed.
            it.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    launchMainActivity(this@NewsDetailActivity)
                    finish()
                }

            })
        }
        mTvToolbarTitle?.text = "新闻详情"
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_COMMENT_LIKE_CLICK_NOTICE_NEWS")
        filter.addAction("com.caldalix.eentertainment.LOGIN")
        filter.addAction("com.caldalix.eentertainment.ON_MAKE_SECONDARY_COMMENT")
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    /**
     * Switches the article heart between the filled and grey icon according to mIsLike.
     */
    fun displayByLike() {
        findViewById<ImageButton>(R.id.imgBtnLike)
            .setImageResource(if (mIsLike) R.drawable.icon_heart_90_f03c5d else R.drawable.icon_heart_90_959595)
    }

    /**
     * A stored user id above 0 counts as signed in, and mUserId is read again in case sign-in
     * happened after initData. Otherwise LoginActivity opens and false tells the caller to drop
     * the action.
     */
    private fun isLogin(): Boolean {
        if (PreferenceManager
                .getDefaultSharedPreferences(this)
                .getInt("PK_USER_ID", 0) > 0) {
            mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
            return true
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
            return false
        }
    }

    /**
     * Both buttons check sign-in first, so a signed-out tap only opens the login screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBtnSend -> {
                if (isLogin()) {
                    mContent = inputContent.text.toString()
                    // Empty input stops here, before the loader is shown or a request is made.
                    if (mContent == "") {
                        showToast(this, "请输入评论内容")
                        return
                    }
                    LogUtil.w(TAG, "mContent=" + mContent)
                    LatteLoader.showLoading(this)
                    // mContent keeps this text so the addFirstComment observer can show it without
                    // waiting for a reload.
                    mViewModel.addFirstComment(true, mContent, mUserId, mContentId, 1)
                }
            }
            R.id.imgBtnLike -> {
                mLikeType = LikeType.NEWS
                if (isLogin()) {
                    if (mIsLike) {
                        // The choice is made from the local mIsLike, which the article response
                        // and the like observers keep up to date.
                        mViewModel.dislike(true, mContentId, mUserId, 0)
                    } else {
                        mViewModel.like(true, mContentId, mUserId, 0)
                    }
                }
            }
        }
    }

    /**
     * CONTENT_ID, NOTIFICATION_ID and IS_FREE are the intent extra keys read in initData.
     */
    companion object {
        private const val TAG = "NewsDetail"
        const val CONTENT_ID = "CONTENT_ID"
        const val NOTIFICATION_ID = "NOTIFICATION_ID"
        const val IS_FREE = "IS_FREE"

        enum class LikeType {
            NEWS, COMMENT
        }
    }

    /**
     * The main activity is launched before this activity finishes, so going back always lands
     * there.
     */
    override fun onBackPressed() {
        launchMainActivity(this)
        super.onBackPressed()
    }

    /**
     * Matches the registration in initExtraView so the receiver does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    /**
     * Keeps the stored comment row in step with changes made on other screens, and reloads the
     * profile after sign-in.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            when (p1?.action) {
                "com.caldalix.eentertainment.ON_COMMENT_LIKE_CLICK_NOTICE_NEWS" -> {
                    val commentId = p1!!.getIntExtra("IK_COMMENT_ID", 0)
                    val isLiked = p1.getBooleanExtra("IK_COMMENT_IS_LIKED", false)
                    val likeCount = p1.getIntExtra("IK_COMMENT_LIKE_COUNT", 0)
                    // The row changes only when the ids match and the like state really differs,
                    // so a repeated broadcast with the same state is ignored.
                    mTargetCommentDetail?.takeIf {
                        commentId == it.id && isLiked != it.isLike
                    }?.let {
                        it.isLike = isLiked
                        it.favorite = likeCount
                        mCommentLikeTextView?.let {
                            it.setCompoundDrawablesWithIntrinsicBounds(
                                if (isLiked) R.drawable.icon_heart_45_f03c5d else R.drawable.icon_heart_45_949494,
                                0, 0, 0
                            )
                            it.text = likeCount.toCount()
                        }
                    }
                }
                "com.caldalix.eentertainment.LOGIN" -> {
                    // The user id is read again from preferences because sign-in happened after
                    // initData ran.
                    val userId = PreferenceManager.getDefaultSharedPreferences(this@NewsDetailActivity).getInt("PK_USER_ID", 0)
                    mViewModel.getPersonalInfo(true, userId)
                }
                "com.caldalix.eentertainment.ON_MAKE_SECONDARY_COMMENT" -> {
                    val commentId = p1!!.getIntExtra("IK_FIRST_COMMENT_ID", 0)
                    val secondaryCommentCount = p1.getIntExtra("IK_SECONDARY_COMMENT_COUNT", 0)
                    // As with likes, the row is updated only for the matching comment and only
                    // when the count changes.
                    mTargetCommentDetail?.takeIf {
                        commentId == it.id && secondaryCommentCount != it.secondCommentCount
                    }?.let {
                        it.secondCommentCount = secondaryCommentCount
                        mCommentCountTextView?.let {
                            it.setText("${secondaryCommentCount.toCount()} 评论")
                        }
                    }
                }
            }
        }
    }

    /**
     * Shares the article link to a WeChat chat or to the timeline, with the launcher icon as the
     * thumbnail.
     */
    private fun shareToWechat(platform: SharePlatform) {

        val wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        val mediaObj = WXWebpageObject()
        mediaObj.webpageUrl = mNewsUrl
        // If decoding fails, thumb is null, nothing is written, and thumbData becomes an empty
        // array.
        val thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)
        val baos = ByteArrayOutputStream()
        thumb?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val msg = WXMediaMessage(mediaObj)
        msg.title = mNewsTitle
        msg.description = mNewsTitle
        msg.thumbData = baos.toByteArray()
        val req = SendMessageToWX.Req()
        req.transaction = "news"
        req.message = msg
        // WEIXIN sends to a chat session; every other platform passed here, in practice TIMELINE,
        // goes to the timeline.
        req.scene = if (platform == SharePlatform.WEIXIN) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        wxApi.sendReq(req)
    }
}
