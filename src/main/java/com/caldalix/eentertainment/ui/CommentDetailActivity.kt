/*
 * Shows one main comment with its replies in a paged list and lets the user like comments and post
 * replies. Intent extras decide whether the main comment comes from a news item or a topic.
 * initViews seeds the list with a placeholder row and the main-comment row, and pages of replies
 * are appended as getComment results arrive. Each view-model method is called once in initData to
 * obtain the LiveData that is observed, and called again with true to send a request, so results
 * come back through those observers rather than through return values. Likes and new replies
 * change the shared mList in place and are announced through local broadcasts.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.CommentDetail
import com.caldalix.eentertainment.data.NewsDetail
import com.caldalix.eentertainment.data.TopicDetail
import com.caldalix.eentertainment.data.adapter.CommentDetailAdapter2
import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.AddSecondCommentResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetSecondCommentsResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.viewmodel.CommentDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil

/**
 * 评论详情页面
 */
class CommentDetailActivity : RefreshPagingBaseActivity<CommentDetail>(), View.OnClickListener {

    companion object {
        private const val TAG = "CommentDetail"
        /**
         * Intent extra key for the comment kind; MAIN_COMMENT is the key for the parcelable main
         * comment, read as NewsDetail or TopicDetail depending on that kind.
         */
        const val COMMENT_TYPE = "COMMENT_TYPE"
        const val MAIN_COMMENT = "MAIN_COMMENT"//主评论
        const val COMMENT_TYPE_NEWS = 1
        const val COMMENT_TYPE_TOPIC = 2

        /**添加二级评论类型*/
        private enum class AddSecondaryCommentType {
            /**一级评论*/
            PRIMARY_COMMENT,
            /**二级评论*/
            SECONDARY_COMMENT
        }
    }

    /**
     * Decides whether the next sent reply targets the main comment or another reply; it is
     * switched to SECONDARY_COMMENT by tapping a reply and reset to PRIMARY_COMMENT after a
     * successful send.
     */
    private var mAddSecondaryCommentType = AddSecondaryCommentType.PRIMARY_COMMENT

    /**
     * Text captured when the send button is tapped, reused to build the local row once the server
     * confirms the reply.
     */
    private var mContent = ""
    private var mCommentType = COMMENT_TYPE_NEWS
    /**
     * Avatar and name of the signed-in user, filled by the getPersonalInfo observer; they stay
     * empty strings until that response arrives, so a reply posted earlier is drawn without them.
     */
    private var mUserAvatar = ""
    private var mUserName = ""
    private var mUserId = 0
    /**
     * Set when a page request fails or returns nothing, so the next load-more asks for the same
     * page again instead of advancing.
     */
    private var mRetryCurrentPage = false
    private var mUserIsVip = false
    private var mMainCommentNews: NewsDetail? = null
    private var mMainCommentTopic: TopicDetail? = null
    private lateinit var mAdapter: CommentDetailAdapter2
    private lateinit var mViewModel: CommentDetailActivityViewModel
    /**
     * The like row and its text view are remembered before the request because the like and
     * dislike observers receive only the response and must know which row to update.
     */
    private var mCommentLikeTextView: TextView? = null
    private var mTargetLikeComment: CommentDetail? = null
    /**二级评论的目标评论*/
    private var mTargetSecondaryComment: CommentDetail? = null
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private lateinit var mReceiver: MyReceiver

    /**
     * Unlike checkLogin, this only overwrites mUserId when a stored id above 0 exists; otherwise
     * it opens the login screen and the caller drops the action, so the user has to tap again
     * after signing in.
     */
    private fun isLogin(): Boolean {
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0) > 0) {
            mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
            return true
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
            return false
        }
    }

    override fun getMLayoutResId(): Int = R.layout.activity_comment_detail

    override fun initExtraView() {
        mTvToolbarTitle?.text = "评论"
    }

    /**
     * The first callback handles a like tap by toggling on the row's current isLike; the second
     * starts a reply to the tapped row by focusing the input and showing the keyboard.
     */
    override fun setLayoutManagerAndAdapter() {
        mAdapter = CommentDetailAdapter2(mList, { bean, commentLikeTextView ->
            mCommentLikeTextView = commentLikeTextView
            mTargetLikeComment = bean
            if (isLogin()) {
                if (bean.isLike) {
                    mViewModel.dislike(true, bean.id, mUserId, COMMENT_TYPE_TOPIC)
                } else {
                    mViewModel.like(true, bean.id, mUserId, COMMENT_TYPE_TOPIC)
                }
            }
        }, { bean ->
            mAddSecondaryCommentType = AddSecondaryCommentType.SECONDARY_COMMENT
            mTargetSecondaryComment = bean

            findViewById<EditText>(R.id.inputContent).also {
                it.requestFocus()
                KeyboardUtils.showSoftInput(this@CommentDetailActivity)
            }
        })
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    /**
     * Requests the current page in pages of 10, keyed by the main comment's id, or 0 when no main
     * comment was passed.
     */
    override fun searchForMore() {
        mViewModel.getComment(true,
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.id ?: 0
                } else {
                    mMainCommentTopic?.id ?: 0
                }, mUserId,
                mPageController.currentPage,
                10)
    }

    /**
     * Must run before initViews, which reads mViewModel and the main comment set here.
     */
    override fun initData() {
        intent.apply {
            // Any value other than the two known kinds leaves both main-comment fields null, so
            // every id derived from them becomes 0.
            mCommentType = getIntExtra(COMMENT_TYPE, COMMENT_TYPE_NEWS)
            when (mCommentType) {
                COMMENT_TYPE_NEWS -> mMainCommentNews = getParcelableExtra<NewsDetail>(MAIN_COMMENT)
                COMMENT_TYPE_TOPIC -> mMainCommentTopic = getParcelableExtra<TopicDetail>(MAIN_COMMENT)
            }
        }

        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(CommentDetailActivityViewModel::class.java).apply {
            // Replaces the whole list with the delivered data and redraws everything; null results
            // are ignored.
            getMainComment(false).observe(this@CommentDetailActivity, Observer { betCommentList ->
                betCommentList?.let { data ->
                    mList.clear()
                    mList.addAll(data)
                    mAdapter.notifyDataSetChanged()
                }
            })
            // The loading dialog is stopped for every response, null included, but the list only
            // changes when the send succeeded.
            addSecondComment(false).observe(this@CommentDetailActivity, Observer<AddSecondCommentResponse> { response ->
                LatteLoader.stopLoading()
                response?.let { result ->
                    showToast(this@CommentDetailActivity, result.msg ?: "")

                    if (result.success) {//二级评论成功
                        findViewById<EditText>(R.id.inputContent).setText("")
                        // 更新主评论的二级评论数
                        val howManyComments = mList.firstOrNull { it.layoutId == 2 }
                        // Only the first row with layoutId 2, the main comment, takes the server's
                        // new reply count; the broadcast carries its id and count so listeners for
                        // that action can show the same total.
                        howManyComments?.apply {
                            secondCommentCount = result.count

                            mAdapter.notifyItemChanged(mList.indexOf(this))

                            val intent = Intent("com.caldalix.eentertainment.ON_MAKE_SECONDARY_COMMENT")
                            intent.putExtra("IK_FIRST_COMMENT_ID", this.id)
                            intent.putExtra("IK_SECONDARY_COMMENT_COUNT", this.secondCommentCount)
                            LocalBroadcastManager.getInstance(this@CommentDetailActivity).sendBroadcast(intent)
                        }

                        // Builds the new reply row locally from cached profile data, the sent text
                        // and the id returned by the server; the reply-to name and user id are
                        // filled only in SECONDARY_COMMENT mode and are otherwise empty and 0.
                        val item = CommentDetail(
                                3,
                                mUserAvatar,
                                mUserName,
                                System.currentTimeMillis().toTime(),
                                mContent,
                                0,
                                false,
                                result.id,
                                mUserId,
                                if (mAddSecondaryCommentType == AddSecondaryCommentType.SECONDARY_COMMENT) mTargetSecondaryComment?.name ?: "" else "",
                                when (mAddSecondaryCommentType) {
                                    AddSecondaryCommentType.SECONDARY_COMMENT -> {
                                        mTargetSecondaryComment?.userId ?: 0
                                    }
                                    else -> 0
                                },
                                0)
                        // 插入到第一条二级评论之前，没有则插入到末尾
                        val position =
                                mList.firstOrNull {
                                    // For example, with rows [placeholder, main, reply, reply] the
                                    // first layoutId 3 sits at index 2, so the new reply goes to
                                    // index 2 and appears as the newest reply; with only
                                    // [placeholder, main] no reply row exists and the position is
                                    // the size, 2.
                                    it.layoutId == 3
                                }?.let {
                                    mList.indexOf(it)
                                } ?: mList.size

                        mList.add(position, item)
                        mAdapter.notifyItemInserted(position)

                        mAddSecondaryCommentType = AddSecondaryCommentType.PRIMARY_COMMENT
                    }
                }
            })
            // Loading always stops, even on failure, so the swipe layout never stays stuck in its
            // loading state.
            getComment(false).observe(this@CommentDetailActivity, Observer<GetSecondCommentsResponse> { response ->
                stopRefreshing()
                if (response == null || !response.success) mRetryCurrentPage = true
                response?.let { result ->
                    if (result.success) {
                        // Total pages come from each successful response, which is what
                        // hasNextPage checks on the next load-more.
                        mPageController.totalPages = result.totalPage
                        result.data?.let { models ->
                            val children = ArrayList<CommentDetail>()
                            // Null models are skipped; missing text fields fall back to fixed
                            // strings, the reply-to name to an empty string.
                            models.forEach { model ->
                                model?.apply {
                                    children.add(CommentDetail(
                                            3,
                                            userUrl ?: "",
                                            myNickName ?: "myNickName",
                                            dateTime ?: "dateTime",
                                            content ?: "content",
                                            count,
                                            isLike,
                                            id,
                                            userId,
                                            otherNickName ?: "",
                                            replyUserId,
                                            0))
                                }
                            }

                            // Rows are appended after the current end, so for a list of 4 rows and
                            // 10 new replies the adapter is told about positions 4 through 13.
                            val p = mList.size
                            mList.addAll(children)
                            mAdapter.notifyItemRangeInserted(p, children.size)
                        }
                    }
                }
            })
            // Caches the signed-in user's profile; failed responses leave the previous values
            // untouched.
            getPersonalInfo(false, 0).observe(this@CommentDetailActivity, Observer<GetUserInfoResponse> { getUserInfoResponse ->
                getUserInfoResponse?.apply {
                    if (success) {
                        data?.run {
                            mUserAvatar = userUrl ?: ""
                            mUserName = nickName ?: ""
                            mUserIsVip = isVip
                        }
                    }
                }
            })
            like(false, 0, 0, 0).observe(this@CommentDetailActivity, Observer<AddLikeRecordResponse> { likeResponse ->
                likeResponse?.apply {
                    if (success) {
                        // The cached row object is updated as well as the view, so a later tap on
                        // the same row toggles the other way.
                        mTargetLikeComment?.isLike = true
                        mCommentLikeTextView?.let { viewCL ->
                            viewCL.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_45_f03c5d, 0, 0, 0)
                            viewCL.text = count.toString()
                        }

                        // The like and dislike observers send the same action, so listeners can
                        // tell the two apart only by IK_COMMENT_IS_LIKED.
                        val intent = Intent("com.caldalix.eentertainment.ON_COMMENT_LIKE_CLICK_NOTICE_NEWS")
                        intent.putExtra("IK_COMMENT_IS_LIKED", true)
                        intent.putExtra("IK_COMMENT_LIKE_COUNT", count)
                        intent.putExtra("IK_COMMENT_ID", mTargetLikeComment?.id ?: 0)
                        LocalBroadcastManager.getInstance(this@CommentDetailActivity).sendBroadcast(intent)
                    }
                }
            })
            dislike(false, 0, 0, 0).observe(this@CommentDetailActivity, Observer<DelLikeRecordResponse> { response ->
                response?.apply {
                    if (success) {
                        // Same steps as a like, with the grey heart icon and isLike cleared.
                        mTargetLikeComment?.isLike = false

                        mCommentLikeTextView?.let { viewCL ->
                            viewCL.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_45_949494, 0, 0, 0)
                            viewCL.text = count.toString()
                        }

                        val intent = Intent("com.caldalix.eentertainment.ON_COMMENT_LIKE_CLICK_NOTICE_NEWS")
                        intent.putExtra("IK_COMMENT_IS_LIKED", false)
                        intent.putExtra("IK_COMMENT_LIKE_COUNT", count)
                        intent.putExtra("IK_COMMENT_ID", mTargetLikeComment?.id ?: 0)
                        LocalBroadcastManager.getInstance(this@CommentDetailActivity).sendBroadcast(intent)
                    }
                }
            })

            // A user id of 0 means nobody is signed in, so no profile is fetched until the login
            // broadcast arrives.
            if (mUserId > 0) {
                getPersonalInfo(true, mUserId)
            }
        }
    }

    /**
     * Rows are added to mList directly here after the adapter exists, then the first page request
     * is sent.
     */
    override fun initViews() {
        mSrl1 = findViewById(R.id.srl1)
        mLoadingLayout1 = findViewById(R.id.loadingLayout1)
        mLoadingLayout1?.showContent()
        mRecyclerView1 = findViewById(R.id.recyclerView1)

        initExtraView()
        setLayoutManagerAndAdapter()

        // Pull-to-refresh is turned off; only load-more is used to page through replies.
        mSrl1.setEnableRefresh(false)
        mSrl1.setOnLoadMoreListener {
            // A retry resends the current page without advancing; otherwise the page number
            // advances only while more pages remain.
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

        // Index 0 is a placeholder row of layoutId 1 with empty fields; index 1 holds the main
        // comment, and reply rows follow from index 2.
        mList.add(CommentDetail(1, "", "", "", "", 0, false, 0, 0, "", 0, 0))
        // Every field is copied from whichever main-comment type was passed, with empty or zero
        // defaults when it is null.
        mList.add(CommentDetail(
                2,
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.avatar ?: ""
                } else {
                    mMainCommentTopic?.avatar ?: ""
                },
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.name ?: ""
                } else {
                    mMainCommentTopic?.name ?: ""
                },
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.time ?: ""
                } else {
                    mMainCommentTopic?.time ?: ""
                },
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.content ?: ""
                } else {
                    mMainCommentTopic?.content ?: ""
                },
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.favorite ?: 0
                } else {
                    mMainCommentTopic?.favorite ?: 0
                },
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.isLike ?: false
                } else {
                    mMainCommentTopic?.isLiked ?: false
                },
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.id ?: 0
                } else {
                    mMainCommentTopic?.id ?: 0
                },
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.userId ?: 0
                } else {
                    mMainCommentTopic?.userId ?: 0
                },
                "",
                0,
                if (mCommentType == COMMENT_TYPE_NEWS) {
                    mMainCommentNews?.secondCommentCount ?: 0
                } else {
                    mMainCommentTopic?.secondCommentCount ?: 0
                }))
        mAdapter.notifyDataSetChanged()
        // First page of replies; later pages come through searchForMore.
        mViewModel.getComment(true, if (mCommentType == COMMENT_TYPE_NEWS) {
            mMainCommentNews?.id ?: 0
        } else {
            mMainCommentTopic?.id ?: 0
        }, mUserId,
                mPageController.currentPage,
                10)
        findViewById<ImageButton>(R.id.imgBtnSend).setOnClickListener(this)

        // Listens for login so the profile used in new reply rows can be fetched while this screen
        // is open.
        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.LOGIN")
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgBtnSend -> {
                // checkLogin rereads the stored user id first, so a login made from another screen
                // is picked up here.
                if (checkLogin()) {
                    val inputContent = findViewById<EditText>(R.id.inputContent)
                    mContent = inputContent.text.toString()
                    // Only an exactly empty string is rejected; text of only spaces is still sent.
                    if (mContent == "") {
                        showToast(this, "请输入评论内容")
                        return
                    }
                    LatteLoader.showLoading(this)
                    LogUtil.w(TAG, "mContent=$mContent")
                    LogUtil.w(TAG, "mUserId=$mUserId")
                    LogUtil.w(TAG, "p3=${mMainCommentNews?.id ?: 0}")
                    LogUtil.w(TAG, "p4=${mTargetSecondaryComment?.userId ?: 0}")
                    // The reply is attached to the main comment's id; the target user id is 0 for
                    // a reply to the main comment and the tapped reply's author in
                    // SECONDARY_COMMENT mode.
                    mViewModel.addSecondComment(true, mContent, mUserId,
                            if (mCommentType == COMMENT_TYPE_NEWS) {
                                mMainCommentNews?.id ?: 0
                            } else {
                                mMainCommentTopic?.id ?: 0
                            }, when (mAddSecondaryCommentType) {
                        AddSecondaryCommentType.SECONDARY_COMMENT -> {
                            mTargetSecondaryComment?.userId ?: 0
                        }
                        else -> 0
                    })
                }
            }
        }
    }

    /**
     * Always overwrites mUserId with the stored value, which becomes 0 when signed out, before
     * deciding.
     */
    private fun checkLogin(): Boolean {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        if (mUserId > 0) {
            return true
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
            return false
        }
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(p0: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.LOGIN" -> {
                    // Reads the newly stored id and requests that user's profile, which the
                    // getPersonalInfo observer then caches.
                    val i = PreferenceManager.getDefaultSharedPreferences(this@CommentDetailActivity).getInt("PK_USER_ID", 0)
                    mViewModel.getPersonalInfo(true, i)
                }
            }
        }
    }

    /**
     * Unregisters the receiver that initViews registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }
}
