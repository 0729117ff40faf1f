/*
 * Shows one topic with its paged first-level comments, and lets the user like the topic or a
 * comment, post a new comment and save images. The topic arrives as an intent extra. initData
 * reads it, creates the view model and attaches observers. initViews then seeds the list with the
 * topic row and a layoutId 3 row before requesting comments page by page. Adapter callbacks store
 * the tapped item and its views in fields and fire a view-model request; the matching observer
 * later patches those same fields and views. Local broadcasts keep other screens in sync both
 * ways: like and notification changes go out, while login, reply-count and comment-like changes
 * come in.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Topic
import com.caldalix.eentertainment.data.TopicDetail
import com.caldalix.eentertainment.data.adapter.TopicDetailAdapter2
import com.caldalix.eentertainment.data.net.GetFirstCommentsModel
import com.caldalix.eentertainment.data.viewmodel.TopicDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.yanzhenjie.permission.AndPermission

/**
 * Rows in mList are told apart by layoutId: 1 or 2 for the topic, 3 for the row added right after
 * it, 4 for a first-level comment and 5 for the no-comments row. The observers below find rows and
 * choose insert positions by these values.
 */
class TopicDetailActivity : RefreshPagingBaseActivity<TopicDetail>() ,View.OnClickListener {

    /**
     * Read from the MAIN_TOPIC extra in initData; when it is null, initViews adds no rows and
     * requests no comments.
     */
    private var mMainTopic: Topic?=null
    /**
     * Zero means no notification; only a value above zero triggers readNotification in initViews.
     */
    private var mNotificationId = 0
    /**
     * Cached from the PK_USER_ID preference, where zero means not logged in. checkLogin overwrites
     * it on every call, while isLogin does so only when the stored value is above zero.
     */
    private var mUserId=0
    /**
     * mUserIsVip, mUserAvatar and mUserName are filled by the getPersonalInfo observer and used
     * for a freshly posted comment row. Until that response arrives they stay false or empty.
     */
    private var mUserIsVip=false
    /**
     * Text of the comment being sent, kept so the addFirstComment observer can build the new row
     * from it after the request returns.
     */
    private var mContent=""
    private var mUserAvatar=""
    private var mUserName=""
    /**
     * Set by whichever like callback ran last, and read by both the like and dislike observers to
     * decide whether a response applies to the topic or to a comment.
     */
    private var mLikeType=TopicDetailActivity.LikeType.TOPIC
    /**
     * Set when a comment page request fails or returns null, so the next load-more repeats the
     * current page instead of advancing.
     */
    private var mRetryCurrentPage=false

    private lateinit var mViewModel:TopicDetailActivityViewModel
    private lateinit var mAdapter: TopicDetailAdapter2
    private lateinit var mReceiver:MyReceiver
    /**
     * This field and the ones below hold the item and views from the most recent adapter callback,
     * so asynchronous responses and broadcasts can update exactly that row without rebinding the
     * list.
     */
    private var mCommentLikeTextView:TextView?=null
    private var mTopicDetail:TopicDetail?=null
    private var mTopicImgLike:ImageView?=null
    private var mTopicTextLike:TextView?=null
    /**
     * Last comment passed through the third adapter callback; the receiver matches incoming
     * reply-count and like broadcasts against its id.
     */
    private var mTargetCommentDetail:TopicDetail?=null
    /**
     * Comment whose like was last toggled; the like and dislike observers patch it under
     * LikeType.COMMENT.
     */
    private var mTargetLikeComment:TopicDetail?=null
    private var mCommentCountTextView:TextView?=null
    /**
     * Created on the first image tap and reused for every later opening of the image browser.
     */
    val mImageEngine: GlideImageEngine by lazy {
        GlideImageEngine()
    }

    /**
     * Used by the comment-like callback. Returns true when a user id above zero is stored;
     * otherwise it opens LoginActivity with a slide-up transition and returns false, leaving
     * mUserId untouched.
     */
    private fun isLogin(): Boolean {
        var bIsLog=false
        if(PreferenceManager.getDefaultSharedPreferences(this).getInt(
                "PK_USER_ID",0)>0){

            mUserId=PreferenceManager.getDefaultSharedPreferences(this).getInt(
                "PK_USER_ID",0)
            bIsLog=true

        }else{
            startActivity(Intent(this,LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast,R.anim.stay_still)

        }
        return bIsLog
    }


    /**
     * Needs mViewModel and mMainTopic, both assigned in initData; reading the lateinit mViewModel
     * before that assignment throws.
     */
    override fun initViews() {
        mSrl1=findViewById(R.id.srl1)
        mLoadingLayout1=findViewById(R.id.loadingLayout1)
        mRecyclerView1=findViewById(R.id.recyclerView1)

        initExtraView()
        setLayoutManagerAndAdapter()

        // Pull-to-refresh stays off, so only load-more drives paging.
        mSrl1.setEnableRefresh(false)
        // The retry branch is checked before the page check, so a failed page is requested again
        // with the same page number rather than skipped. Otherwise the page advances if there is a
        // next one, or the footer is marked as having no more data.
        mSrl1.setOnLoadMoreListener {
            if(mRetryCurrentPage){
                mRetryCurrentPage=false
                searchForMore()
            } else if(mPageController.hasNextPage()){
                mPageController.nextPage()
                searchForMore()
            } else{
                it.finishLoadMoreWithNoMoreData()
            }
        }

        // The topic row and the layoutId 3 row are added locally and shown at once, before any
        // comment arrives; the getComment observer appends comments after them.
        mMainTopic?.let {
            // A topic with layoutId 1 maps to row type 1 and any other value to 2. The empty
            // string and 0 in the reply fields are values that a topic row does not use.
            mList.add(TopicDetail(if(it.layoutId==1)1 else 2,
                it.avatar, it.name,
                it.diamond, it.time,
                it.content,
                it.imgs, it.isVip,
                it.likeCount, it.id,
                it.isLiked, it.userId,
                "",0,it.relatedStarlist,it.role))

            // Every field here is empty or zero; only layoutId 3 distinguishes this row.
            mList.add(TopicDetail(3,"",
                "",0,"","", emptyList(),false,
                0,0,false,0,"",0, emptyList(),0))
            mLoadingLayout1?.showContent()
            mAdapter.notifyDataSetChanged()


            // Requests the first comment page with the topic id (0 when missing), type 2, the user
            // id, the current page and a page size of 10, the same arguments searchForMore uses.
            mViewModel.getComment(true,mMainTopic?.id?:0,
                2,mUserId,mPageController.getCurrentPage(),
                10)

        }

        // Marks the notification that opened this screen as read; its observer then broadcasts the
        // result.
        if(mNotificationId>0)mViewModel.readNotification(true,mUserId,mNotificationId)

    }

    /**
     * Registers for three local actions handled by MyReceiver; onDestroy unregisters this same
     * instance.
     */
    override fun initExtraView() {

        mTvToolbarTitle?.text="话题"

        findViewById<ImageButton>(R.id.imgBtnSend).setOnClickListener(this)

        mReceiver= MyReceiver()
        val intentFilter=IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.LOGIN")
        intentFilter.addAction("com.caldalix.eentertainment.ON_MAKE_SECONDARY_COMMENT")
        intentFilter.addAction("com.caldalix.eentertainment.ON_COMMENT_LIKE_CLICK_NOTICE_NEWS")
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,intentFilter)
    }

    /**
     * The adapter callbacks, in order, are topic like, image tap, comment opened and comment like.
     * Each stores its target in fields so that the observers can find it when the response
     * arrives.
     */
    override fun setLayoutManagerAndAdapter() {
        mAdapter= TopicDetailAdapter2(mList,resources.displayMetrics.widthPixels,
            { detail:TopicDetail, img:ImageView, text->
                mLikeType=LikeType.TOPIC
                // The topic branch uses checkLogin, which refreshes mUserId. The stored id is then
                // read again and passed as the user argument, with 1 as the type.
                if(checkLogin()){

                    mTopicDetail=detail
                    mTopicImgLike=img
                    mTopicTextLike=text
                    val bIsLogin=PreferenceManager.getDefaultSharedPreferences(this).getInt(
                        "PK_USER_ID", 0)
                    // The current isLiked flag chooses the request: a liked topic is unliked and
                    // vice versa. The flag itself changes only when an observer sees success.
                    if(detail.isLiked){
                        mViewModel.dislike(true,detail.id,
                            bIsLogin,1)
                    } else {
                        mViewModel.like(true,detail.id,
                            bIsLogin,1)
                    }
                }
            },
            { imgList, i , rv, view ->
                MNImageBrowser.with(this)
                    .setCurrentPosition(i)
                    .setImageEngine(mImageEngine)
                    .setImageList(imgList.mapTo(ArrayList(), { it }))
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setOnLongClickListener(OnLongClickListener { activity, view, x,y ->
                        showSaveImageDialog(activity,view)
                    })
                    .show(view)
            },
            { detail, textLike, textCount ->
                mTargetCommentDetail=detail
                // Only records the comment and its like and reply-count views; MyReceiver updates
                // them later if broadcasts about this comment arrive.
                mCommentLikeTextView=textLike
                mCommentCountTextView=textCount
            },
            { item, text ->
                mLikeType=LikeType.COMMENT
                // The targets are stored before the login check, so they are overwritten even when
                // login is required and no request is sent.
                mCommentLikeTextView=text
                mTargetLikeComment=item

                if(isLogin()){

                    //判断当前用户是否喜欢
                    if (item.isLiked) {
                        // Type 2 marks a comment, where the topic callback passes 1.
                        mViewModel.dislike(true, item.id, mUserId,2)
                    } else {
                        mViewModel.like(true, item.id, mUserId,2)
                    }

                }

            })
        mRecyclerView1.layoutManager= LinearLayoutManager(this)
        mRecyclerView1.adapter=mAdapter
    }

    /**
     * Fetches whatever page mPageController currently points to; the load-more listener decides
     * beforehand whether to advance it.
     */
    override fun searchForMore() {
        mViewModel.getComment(true,mMainTopic?.id?:0,
            2,mUserId,mPageController.getCurrentPage(),
            10)
    }

    /**
     * Reads the topic and notification id, caches the user id, and attaches every observer.
     * Requests themselves are issued from initViews, the adapter callbacks, onClick and
     * MyReceiver.
     */
    override fun initData() {

        intent.apply {
            //获取主话题和通知id
            mMainTopic=getParcelableExtra(MAIN_TOPIC)
            mNotificationId=getIntExtra(NOTIFICATION_ID,0)
        }


        mUserId= PreferenceManager.getDefaultSharedPreferences(this).getInt(
            "PK_USER_ID",0)

        // Each call in this block passes false with zero or empty arguments, and only its returned
        // LiveData is used; the calls that send real requests elsewhere pass true.
        mViewModel=ViewModelProviders.of(this).get(TopicDetailActivityViewModel::class.java).apply {
            addFirstComment(false,"",0,0,0).observe(this@TopicDetailActivity,
                Observer {
                    // The loader shown in onClick is dismissed whatever the outcome, and the
                    // server message is shown as a toast.
                    LatteLoader.stopLoading()

                    it?.let {


                        showToast(this@TopicDetailActivity,it.msg?:"")
                        if(it.success){

                            // Once a first comment succeeds, the no-comments row (layoutId 5) is
                            // dropped.
                            var noDataLayoutTopicDetail=mList.find { it.layoutId==5 }
                            noDataLayoutTopicDetail?.let {
                                val position=mList.indexOf(it)
                                mList.remove(it)
                                mAdapter.notifyItemRemoved(position)
                            }


                            //清空评论框内容
                            findViewById<EditText>(R.id.inputContent).setText("")
                            //构建数据，item去更新ui
                            val detail=TopicDetail(4,
                                mUserAvatar,
                                mUserName,
                                0, System.currentTimeMillis().toTime(),
                                mContent,
                                emptyList(),mUserIsVip,0,
                                it.id,false,mUserId,"",0, emptyList(),0)


                            //只有一级评论，则使用二级评论的Item布局
                            var firstCommentTopicDetail=mList.find { it.layoutId==4 }
                            //如果二级评论是空的，将其添加到列表末尾
                            val position=if(firstCommentTopicDetail==null) mList.size else mList.indexOf(firstCommentTopicDetail)
                            // The new comment goes before the first existing layoutId 4 row, so it
                            // shows first; with no such row it is appended. For example, [topic,
                            // row 3, c1, c2] inserts at index 2, and [topic, row 3] also lands at
                            // 2, which is the end.
                            mList.add(position,detail)
                            mAdapter.notifyItemInserted(position)


                        }
                    }
                })

            getComment(false).observe(this@TopicDetailActivity, Observer {

                // The load-more spinner stops on every response, failures included.
                mSrl1.finishLoadMore()

                // A null or failed page sets the retry flag that the load-more listener consumes.
                if(it==null||!it.success) mRetryCurrentPage=true

                if(it!=null){
                    if(it.success){

                        // The total page count from the response is what decides whether a later
                        // load-more can advance.
                        mPageController.setTotalPages(it.totalPage)


                        if(it.data.isNullOrEmpty()){
                            // An empty result adds the no-comments row only on the first page; an
                            // empty later page adds nothing.
                            if(mPageController.isFirstPage()){

                                val detail=TopicDetail(5,
                                    "", "",
                                    0, "",
                                    "",
                                    emptyList(), false, 0,
                                    0, false, 0, "", 0, emptyList(),
                                    0)
                                val position=mList.size
                                mList.add(detail)
                                mAdapter.notifyItemRangeInserted(position,1)
                            }
                        }else{

                            it.data?.let {
                                //将it转成持有firstComment数据的TopicDetail

                                @Suppress("StaticFieldLeak")
                                object : AsyncTask<List<GetFirstCommentsModel>,Unit,List<TopicDetail>>(){
                                    /**
                                     * Maps each non-null GetFirstCommentsModel to a layoutId 4
                                     * row, replacing a null avatar, name, time or content with an
                                     * empty string. Null entries are skipped.
                                     */
                                    override fun doInBackground(vararg params: List<GetFirstCommentsModel>?): List<TopicDetail> {
                                        return ArrayList<TopicDetail>().apply {
                                            params[0]?.onEach { f ->
                                                f?.let {firstComment->
                                                    add(TopicDetail(4,
                                                        firstComment.userUrl?:"",
                                                        firstComment.myNickName?:"",
                                                        0,
                                                        firstComment.dateTime?:"", firstComment.content?:"",
                                                        emptyList(),
                                                        false,firstComment.count,firstComment.id,
                                                        firstComment.isLike,
                                                        firstComment.userId,"",
                                                        firstComment.secondCommentCount, emptyList(),0)
                                                    )
                                                }
                                            }
                                        }
                                    }

                                    /**
                                     * Runs on the main thread, appends the converted rows after
                                     * the existing ones and notifies only the inserted range.
                                     */
                                    override fun onPostExecute(result: List<TopicDetail>?) {
                                        result?.let {
                                            val position=mList.size
                                            //将转好的数据集赋值给RecyclerView中的数据集
                                            mList.addAll(it)
                                            mAdapter.notifyItemRangeInserted(position,result.size)
                                        }
                                    }
                                }.execute(it)

                            }
                        }
                    }
                }
            })


            like(false, 0,0,0).observe(this@TopicDetailActivity,
                Observer {


                    it?.let {


                        if(it.success){

                            // mLikeType is read when the response arrives and decides which stored
                            // target this response updates.
                            when(mLikeType){
                                //主贴
                                LikeType.TOPIC->{

                                    //更新截面数据集中的数据
                                    val amountFavorite=it.count
                                    // A successful like means the item is now liked; the count
                                    // comes from the server response.
                                    val isLiked=true


                                    mTopicDetail?.isLiked=isLiked
                                    mTopicDetail?.favorite=amountFavorite


                                    //更新ui
                                    mTopicImgLike?.setImageResource(R.drawable.icon_good_solid_48_f4ea2a)

                                    // A zero count shows the fixed label instead of a number.
                                    mTopicTextLike?.text=if(amountFavorite>0)amountFavorite.toCount() else "点赞"


                                    //通知新闻界面更新点赞

                                    val intent1=Intent("com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK") .apply {
                                        putExtra("IK_TOPIC_ID",mTopicDetail?.id?:-1)
                                        putExtra("IK_TOPIC_IS_LIKED",isLiked)
                                        putExtra("IK_TOPIC_LIKE_COUNT",amountFavorite)
                                    }

                                    // Lets other screens that show this topic update its like
                                    // state; the id falls back to -1 when no topic is stored.
                                    LocalBroadcastManager.getInstance(this@TopicDetailActivity). sendBroadcast(intent1)



                                }

                                //评论
                                LikeType.COMMENT->{
                                    // For a comment, the model and the single text view stored by
                                    // the callback are updated; the heart drawable switches to the
                                    // liked colour.
                                    mTargetLikeComment?.apply {
                                        isLiked=true
                                        favorite=it.count
                                    }

                                    mCommentLikeTextView?.apply {
                                        setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.icon_heart_45_f03c5d,
                                            0, 0, 0)
                                        text=it.count.toCount()
                                    }

                                }
                            }


                        }else{
                            // A failure only shows the server message; no stored state changes.
                            showToast(this@TopicDetailActivity,it.msg?:"")
                        }
                    }
                })

            // Mirrors the like observer with isLiked set to false and the unliked drawables.
            dislike(false, 0,0,0).observe(this@TopicDetailActivity,
                Observer {


                    it?.let {


                        if(it.success){
                            when(mLikeType){
                                //话题
                                LikeType.TOPIC->{


                                    //更新截面数据集中的相关数据
                                    val amountFavorite=it.count
                                    val isLiked=false


                                    mTopicDetail?.isLiked=isLiked
                                    mTopicDetail?.favorite=amountFavorite


                                    //更新ui
                                    mTopicImgLike?.setImageResource(R.drawable.icon_good_48_3b3b3b)

                                    mTopicTextLike?.text=if(amountFavorite>0)amountFavorite.toCount() else "点赞"

                                    //通知新闻界面更新点赞

                                    val intent1=Intent("com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK") .apply {
                                        putExtra("IK_TOPIC_ID",mTopicDetail?.id?:-1)
                                        putExtra("IK_TOPIC_IS_LIKED",isLiked)
                                        putExtra("IK_TOPIC_LIKE_COUNT",amountFavorite)
                                    }

                                    LocalBroadcastManager.getInstance(this@TopicDetailActivity). sendBroadcast(intent1)



                                }

                                //次贴
                                LikeType.COMMENT->{

                                    mTargetLikeComment?.apply {
                                        isLiked=false
                                        favorite=it.count
                                    }

                                    mCommentLikeTextView?.apply {
                                        setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.icon_heart_45_949494,
                                            0, 0, 0)
                                        text=it.count.toCount()
                                    }

                                }
                            }




                        }else{
                            showToast(this@TopicDetailActivity,it.msg?:"")
                        }
                    }
                })

            // Stores the profile fields used to build rows for comments this user posts.
            getPersonalInfo(false,0).observe(this@TopicDetailActivity, Observer {
                if(it!=null){
                    if(it.success){

                        //保存基本信息
                        //保存用户头像Url、昵称、是否是vip
                        it.data?.let {
                            mUserAvatar=it.userUrl?:""
                            mUserName=it.nickName?:""
                            mUserIsVip=it.isVip

                        }
                    }
                }
            })

            // On success, two broadcasts go out: one with the id of the notification just read,
            // and one saying whether unread notifications remain (count above zero).
            readNotification(false,0,0).observe(this@TopicDetailActivity, Observer {
                it?.let {
                    if(it.success){

                        val intent=Intent("com.caldalix.eentertainment.ON_READ_NOTIFICATION")
                        intent.putExtra("IK_NOTIFICATION_ID",mNotificationId)
                        LocalBroadcastManager.getInstance(this@TopicDetailActivity).sendBroadcast(intent)

                        //通知个人中心是否有新通知
                        val intent2=Intent("com.caldalix.eentertainment.ON_READ_NOTIFICATION_FOR_PERSONAL_CENTER")
                        intent2.putExtra("IK_HAS_NEW_NOTIFICATION",it.count>0)
                        LocalBroadcastManager.getInstance(this@TopicDetailActivity).sendBroadcast(intent2)

                    }
                }
            })

        }

        // The profile is fetched here only for a logged-in user; otherwise MyReceiver fetches it
        // after a LOGIN broadcast.
        if(mUserId>0){
            mViewModel.getPersonalInfo(true,mUserId)
        }

    }

    override fun getMLayoutResId(): Int = R.layout.activity_comment_detail

    override fun onClick(v: View?) {
        when(v?.id){

            //发送点击
            R.id.imgBtnSend->{

                // An empty input stops with a toast before the loader appears; whitespace-only
                // text does not count as empty.
                if(checkLogin()){
                    val inputContent=findViewById<EditText>(R.id.inputContent)
                    //首先获取输入框的内容，然后判断是否为空
                    mContent=inputContent.text.toString()
                    if(mContent==""){
                        showToast(this@TopicDetailActivity,"请输入评论内容")
                        return
                    }



                    // The loader stays up until the addFirstComment observer stops it.
                    LatteLoader.showLoading(this)


                    // Type 2 and the topic id (0 when no topic) match the arguments of the comment
                    // fetch.
                    mViewModel.addFirstComment(true,mContent,mUserId,
                        mMainTopic?.id?:0,2)


                }



            }
        }
    }

    /**
     * Unlike isLogin, always assigns mUserId, resetting it to 0 when no user is stored.
     */
    private fun checkLogin():Boolean{

        var bIsLog=false
        mUserId= PreferenceManager.getDefaultSharedPreferences(this).getInt(
            "PK_USER_ID",0)
        if(mUserId>0){
            bIsLog=true
        }else{
            startActivity(Intent(this,LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast,R.anim.stay_still)
        }
        return bIsLog
    }


    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this). unregisterReceiver(mReceiver)
    }

    //展示保存图片的对话框
    fun showSaveImageDialog(activity:FragmentActivity,imageView:ImageView){

        // Position 1 asks for the write-storage permission and, once granted, hands the tapped
        // image to amIVip, whose callback shows a success dialog. Any other position does nothing.
        DownloadImageDialog(object :DownloadImageDialog.OnItemClickListener{
            override fun onClick(position: Int) {
                when(position){

                    1->{

                        AndPermission.with(this@TopicDetailActivity)
                            .runtime()
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .onGranted {
                                amIVip(this@TopicDetailActivity, imageView) {
                                    MStatusDialog(activity).show("保存成功",activity.resources.getDrawable(R.drawable.icon_save_success))

                                }
                            }.start()
                    }

                }

            }
        }).show(activity.supportFragmentManager,"")
    }

    companion object {
        /**
         * Intent extra keys that callers use to pass the topic and the notification id.
         */
        const val MAIN_TOPIC="MAIN_TOPIC"
        const val NOTIFICATION_ID="NOTIFICATION_ID"
        private const val TAG="TopicDetail"
    }


    enum class LikeType{
        TOPIC,COMMENT
    }

    /**
     * Updates only the stored target comment, and only when the broadcast names its id and carries
     * a different value, so a repeat of the same state changes nothing.
     */
    private inner class MyReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when(it.action){
                    "com.caldalix.eentertainment.LOGIN"->{
                        val bIsLogin=PreferenceManager.getDefaultSharedPreferences(this@TopicDetailActivity).getInt(
                            "PK_USER_ID", 0)
                        // The variable holds the stored user id, which is passed on to reload the
                        // profile.
                        mViewModel.getPersonalInfo(true,bIsLogin)
                    }

                    "com.caldalix.eentertainment.ON_MAKE_SECONDARY_COMMENT"->{
                        //判断mTargetCommentDetail是否就是当前一级评论
                        //判断二级评论的数量是否有变化
                        //有则更新一级评论的二级评论数量
                        val commentId=it.getIntExtra("IK_FIRST_COMMENT_ID",0)
                        val secondaryCommentCount=it.getIntExtra("IK_SECONDARY_COMMENT_COUNT",0)

                        // Example: the target has id 7 with 3 replies, and a broadcast arrives for
                        // id 7 with 4, so the model and the label both become 4. A broadcast for
                        // id 8, or one carrying 3, leaves both alone.
                        mTargetCommentDetail?.let { f->
                            if(commentId==f.id&&secondaryCommentCount!=f.secondCommentCount){
                                f.secondCommentCount=secondaryCommentCount
                                mCommentCountTextView?.text="${secondaryCommentCount.toCount()} 评论"
                            }
                        }

                    }



                    "com.caldalix.eentertainment.ON_COMMENT_LIKE_CLICK_NOTICE_NEWS"->{

                        //判断commentId是否同当前点击的一级评论的id相同
                        //判断isLiked是否和当前点击的一级评论的isLiked相同

                        val commentId=it.getIntExtra("IK_COMMENT_ID",0)
                        val isLiked=it.getBooleanExtra("IK_COMMENT_IS_LIKED",false)
                        val likeCount=it.getIntExtra("IK_COMMENT_LIKE_COUNT",0)
                        // Both the model and the stored like view switch to the broadcast state,
                        // with the heart colour chosen by isLiked.
                        mTargetCommentDetail?.let {f->
                            if(commentId==f.id&&isLiked!=f.isLiked){
                                //更新数据
                                f.apply {
                                    this.isLiked=isLiked
                                    favorite=likeCount
                                }

                                //更新视图
                                mCommentLikeTextView?.apply {
                                    setCompoundDrawablesWithIntrinsicBounds(
                                        if(isLiked)R.drawable.icon_heart_45_f03c5d
                                        else R.drawable.icon_heart_45_949494
                                        ,0,0,0)
                                    // Shows the raw count rather than the toCount formatting used
                                    // by the like observers.
                                    text="$likeCount"
                                }
                            }
                        }
                        
                    }
                    else -> {}
                }
            }



        }

    }

}
