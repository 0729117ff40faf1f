/*
 * Shows a paged list of topics for one star, whose id comes from the fragment arguments. Each
 * view-model call's LiveData is observed once in initExtraView, and later requests report through
 * those observers. Topic pages are converted into Topic items on an AsyncTask and replace or
 * extend mList, which the adapter shares. Like and delete clicks store the clicked topic (and its
 * like views) in fields before firing a request, so the matching observer knows which item to
 * update. A local broadcast receiver, registered in initExtraView and unregistered in onDestroy,
 * reloads the list or syncs like state from elsewhere.
 */
package com.caldalix.eentertainment.ui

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
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RelatedStar
import com.caldalix.eentertainment.data.Topic
import com.caldalix.eentertainment.data.adapter.TopicAdapter2
import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetStarOrtrinneTopicsModel
import com.caldalix.eentertainment.data.viewmodel.StarTopicFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.eentertainment.util.toCount
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.yanzhenjie.permission.AndPermission

/**
 * Implementing ScrollableContainer lets an enclosing scrollable layout reach the list through
 * getScrollableView.
 */
class StarTopicFragment : RefreshPagingBaseFragment<Topic>(),
        ScrollableHelper.ScrollableContainer{

    override fun getLayoutId()=R.layout.common_fragment_refresh_paging_list

    /**
     * Stays 0 when there are no arguments or no STAR_ID key; searchForMore sends it as the id of
     * every page request.
     */
    private var mStarId=0

    private lateinit var mAdapter: TopicAdapter2
    private lateinit var mViewModel: StarTopicFragmentViewModel

    private var mUserId=0
    /**
     * The topic last opened through onDetailClick; only ON_TOPIC_LIKE_CLICK broadcasts whose id
     * matches it are applied.
     */
    private var mDetailTopic:Topic?=null
    /**
     * Set just before a delete request; the delete observer removes this topic from mList when the
     * reply succeeds. It is not cleared afterwards.
     */
    private var mDeleteTopic:Topic?=null

    /**
     * Assigned and registered in initExtraView, so onDestroy's unregister depends on initExtraView
     * having run.
     */
    private lateinit var mReceiver: MyReceiver

    /**
     * Non-null exactly while a like or dislike request is pending. Both observers reset it to null
     * after any reply, including a null one, which re-enables like clicks.
     */
    private var mTopic: Topic?=null
    private var mImgLike:ImageView?=null
    private var mTextLike:TextView?=null

    /**
     * The observers are attached here, before getExtraData triggers the first fetch, so the first
     * page's result has somewhere to go.
     */
    override fun initExtraView() {
        arguments?.let {
            mStarId=it.getInt("STAR_ID")
        }

        // A stored id of 0 stands for no logged-in user; onLikeClick treats only ids above 0 as
        // logged in.
        mUserId=PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID",0)

        // Turns refresh off on mSrl1; reloads happen only through refresh() from getExtraData and
        // the receiver.
        mSrl1.setEnableRefresh(false)
        // Stops the RecyclerView from dispatching nested scroll events; the outer container drives
        // scrolling through getScrollableView instead.
        mRecyclerView1.isNestedScrollingEnabled=false

        mViewModel=ViewModelProviders.of(this)
                .get(StarTopicFragmentViewModel::class.java)

        // Called with isFetch = false and zero arguments only to get the LiveData to observe.
        // The real requests (isFetch = true) in searchForMore discard their return value, so
        // their results arrive through this observer. The like, dislike and deleteTopic observers
        // below follow the same pattern.
        mViewModel.getTopic(
                isFetch = false,
                userId = 0,
                page = 0,
                pageSize = 0,
                type = 0,
                id = 0,
                order = 0
        ).observe(this, Observer { response->
            stopRefreshing()

            // A null or failed response only ends the refresh indicator and leaves the current
            // list untouched.
            if(response!=null && response.success){
                // The total page count is recorded before conversion, so the page controller's
                // paging state reflects this response.
                mPageController.setTotalPages(response.totalPage)
                // The user id is read again when the response arrives, so isSelf reflects whoever
                // is logged in at that moment.
                response.data?.let{ list ->
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getInt("PK_USER_ID", 0)

                    // Conversion runs in doInBackground off the main thread; onPostExecute runs on
                    // the main thread, where mList and the adapter are changed.
                    object : AsyncTask<List<GetStarOrtrinneTopicsModel>, Void, List<Topic>>() {

                        override fun doInBackground(vararg params: List<GetStarOrtrinneTopicsModel>?): List<Topic> {
                            val tempList=ArrayList<Topic>()

                            params[0]?.forEach {
                                it?.let {
                                    // Null when pictures is null, which is why it is compared with
                                    // == true rather than used directly.
                                    val isImgTopic=it.pictures?.isNotEmpty()

                                    val files=ArrayList<String>()
                                    // Example: pictures [a, null, b] gives files [a, b] and topic
                                    // type 2. Pictures [null] still gives type 2, but with an
                                    // empty file list. A null or empty pictures list gives type 1.
                                    if (isImgTopic == true) {
                                        it.pictures!!.forEach {value->
                                            value?.let { files.add(it) }
                                        }
                                    }

                                    val starList=ArrayList<RelatedStar>()
                                    // Null star entries are skipped, null names become "", and
                                    // source == 1 becomes the boolean flag of RelatedStar.
                                    it.starOrTrinne?.forEach {
                                        it?.let{
                                            starList.add(RelatedStar(it.starOrTrinneId,it.name?:"",it.source==1))
                                        }
                                    }

                                    // isSelf is true only when the topic's author is the
                                    // current user. Null strings are replaced with "".
                                    tempList.add(Topic(
                                            if(isImgTopic==true) 2 else 1,
                                            it.userUrl?:"",
                                            it.userName?:"",
                                            1,
                                            it.posttime?:"",
                                            imgs = files,
                                            content = it.content?:"",
                                            isVip = it.isVip,
                                            id = it.id,
                                            isLiked = it.isLike,
                                            likeCount = it.count,
                                            isSelf = it.userId==userId,
                                            userId = it.userId,
                                            relatedStarlist = starList,
                                            role =  it.mark
                                    ))
                                }
                            }

                            return tempList
                        }

                        override fun onPostExecute(result: List<Topic>?) {
                            result?.let {
                                // The first-page check happens when conversion finishes, not when
                                // the request was sent. A first page replaces the whole list and
                                // redraws it.
                                if(mPageController.isFirstPage()){
                                    mList.clear()
                                    mList.addAll(result)

                                    mAdapter.notifyDataSetChanged()
                                }
                                else{
                                    // An empty later page changes nothing. Example: 10 items
                                    // already shown plus 10 new gives notifyItemRangeInserted(10,
                                    // 10).
                                    if(result.isNotEmpty()){
                                        val oldSize=mList.size

                                        mList.addAll(result)
                                        mAdapter.notifyItemRangeInserted(oldSize, result.size)
                                    }
                                }
                            }
                        }

                    }.execute(list)
                }
            }
        })

        // Receives replies to the like requests sent from onLikeClick. The reply's count replaces
        // the topic's likeCount rather than being incremented locally.
        mViewModel.like(
                isFetch = false,
                sourceId = 0,
                userId = 0,
                source = 0
        ).observe(this, object : Observer<AddLikeRecordResponse> {

            override fun onChanged(response: AddLikeRecordResponse?) {
                response?.let {
                    if(response.success){
                        // This updates whatever was captured at the last like click. Clicks made
                        // while a reply is pending are ignored, so that is its own topic.
                        mTopic?.isLiked=true
                        mTopic?.likeCount=response.count

                        mImgLike?.setImageResource(R.drawable.icon_good_solid_48_f4ea2a)
                        // A positive count is shown through toCount; zero or less shows the fixed
                        // label instead.
                        mTextLike?.text=if(response.count>0) response.count.toCount() else "点赞"
                    }
                    else{
                        // On failure the topic and views keep their old state and only the server
                        // message is shown.
                        showToast(mContext,response.msg?:"")
                    }
                }
                mTopic=null
            }
        })

        mViewModel.dislike(
                isFetch = false,
                sourceId = 0,
                userId = 0,
                source = 0
        ).observe(this, object : Observer<DelLikeRecordResponse> {

            // Mirrors the like observer: on success it marks the topic unliked, takes the returned
            // count and restores the outline icon.
            override fun onChanged(response: DelLikeRecordResponse?) {
                response?.let {
                    if(response.success){
                        mTopic?.isLiked=false
                        mTopic?.likeCount=response.count

                        mImgLike?.setImageResource(R.drawable.icon_good_48_3b3b3b)
                        mTextLike?.text=if(response.count>0) response.count.toCount() else "点赞"
                    }
                    else{
                        showToast(mContext,response.msg?:"")
                    }
                }
                mTopic=null
            }
        })

        mViewModel.deleteTopic(
                isFetch = false,
                id = 0
        ).observe(this, Observer {
            // The loader shown in onDeleteClick is hidden first, whatever the reply says.
            LatteLoader.stopLoading()

            it?.let {
                // The server's message is toasted for both success and failure.
                showToast(mContext,it.msg?:"")
                if(it.success){
                    mDeleteTopic?.let {
                        // The index is taken before removal so notifyItemRemoved gets the position
                        // the row had on screen.
                        val index=mList.indexOf(it)

                        mList.remove(it)

                        mAdapter.notifyItemRemoved(index)
                    }
                }
            }
        })

        // One receiver handles four app-local actions. Three of them reload the list, and one
        // syncs a topic's like state.
        mReceiver= MyReceiver()

        val intentFilter= IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_TOPIC_POSTED")
        intentFilter.addAction("com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK")
        intentFilter.addAction("com.caldalix.eentertainment.LOGIN")
        intentFilter.addAction("com.caldalix.eentertainment.REFRESH_MEDIA")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {

        // The adapter is given mList itself, so every change made to mList in this fragment must
        // be followed by the matching notify call.
        mAdapter= TopicAdapter2(mList,resources.displayMetrics.widthPixels,
                onLikeClick = { bean: Topic, likeImg: ImageView, likeTxt: TextView ->
                    val userId= PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID",0)
                    if(userId>0){
                        // These are kept so the like and dislike observers can update the topic
                        // and the views of the most recently clicked item. The observers do not
                        // receive the item themselves, so clicks made while one is pending are
                        // ignored.
                        if(mTopic!=null) return@TopicAdapter2
                        mTopic=bean
                        mImgLike=likeImg
                        mTextLike=likeTxt

                        // The topic's current isLiked chooses between a dislike and a like
                        // request, both with source 1. The item's state changes only when the
                        // observer receives the reply.
                        if(bean.isLiked){
                            mViewModel.dislike(
                                    isFetch = true,
                                    sourceId = bean.id,
                                    userId = userId,
                                    source = 1
                            )
                        }
                        else{
                            mViewModel.like(
                                    isFetch = true,
                                    sourceId = bean.id,
                                    userId = userId,
                                    source = 1
                            )
                        }
                    }
                    else{
                        // With no logged-in user, no request is sent; a login broadcast goes out
                        // instead.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
                    }
                },
                onDetailClick = {
                    mDetailTopic=it
                },
                onRvImgClick = {imgList: List<String>, i: Int, rv: RecyclerView,img:ImageView ->
                    val tempList=ArrayList<String>()

                    imgList.forEach {
                        // The URLs are copied into a new list for the image browser. The browser
                        // opens in portrait at position i, starting from img, and a long press
                        // calls showSaveImageDialog.
                        tempList.add(it)
                    }

                    MNImageBrowser.with(mContext)
                            .setCurrentPosition(i)
                            .setImageEngine(mImageEngine)
                            .setImageList(tempList)
                            .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                            .setOnLongClickListener(OnLongClickListener { activity, imageView, _, _ ->
                                showSaveImageDialog(activity, imageView)
                            })
                            .show(img)
                },
                onDeleteClick = {
                    mDeleteTopic=it

                    LatteLoader.showLoading(mContext)

                    mViewModel.deleteTopic(
                            isFetch = true,
                            id = it.id
                    )
                }
        )

        // A vertical LinearLayoutManager is set together with the adapter built above.
        mRecyclerView1.layoutManager= LinearLayoutManager(mContext)
        mRecyclerView1.adapter=mAdapter
    }

    /**
     * The first load goes through refresh(), so it takes the same path as the receiver's reloads.
     */
    override fun getExtraData() {
        refresh()
    }

    /**
     * Sent as the order of each page request, so a change affects only later requests.
     */
    var mSortType=1
    override fun searchForMore() {
        // Each page asks for 10 topics of type 1 for mStarId, using the controller's current page.
        // The result is not used here and arrives through the getTopic observer.
        val userId=PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID",0)
        mViewModel.getTopic(
                isFetch = true,
                userId = userId,
                page = mPageController.getCurrentPage(),
                pageSize = 10,
                type = 1,
                id = mStarId,
                order = mSortType
        )
    }

    /**
     * The scrollable container uses this RecyclerView to coordinate scrolling with the enclosing
     * layout.
     */
    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }

    /**
     * Reload actions call refresh(), which restarts paging from the first page through the base
     * class.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_TOPIC_POSTED" -> {//有新动态发布，刷新页面
                    refresh()
                }
                "com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK" -> {//发现点赞状态所改变
                    mDetailTopic?.let {
                        val isLiked = intent.getBooleanExtra("IK_TOPIC_IS_LIKED", false)

                        // This only acts on the topic last opened via onDetailClick, and only when
                        // the broadcast id matches and the like state actually differs. If the id
                        // extra is missing, it defaults to -1.
                        if (it.id == intent.getIntExtra("IK_TOPIC_ID", -1)
                                && it.isLiked != isLiked) {
                            // Skips the update when mList no longer contains the topic, for
                            // example after a first-page reload cleared the list.
                            if (mList.contains(it)) {
                                it.isLiked = isLiked
                                // The count defaults to 0 when the broadcast carries no count
                                // extra.
                                it.likeCount = intent.getIntExtra("IK_TOPIC_LIKE_COUNT", 0)

                                mAdapter.notifyItemChanged(mList.indexOf(it))
                            }
                        }
                    }
                }
                "com.caldalix.eentertainment.LOGIN"->{//用户刚登陆，刷新页面
                    refresh()
                }
                "com.caldalix.eentertainment.REFRESH_MEDIA"->{//有新媒体信息上传成功，刷新界面
                    refresh()
                }
            }
        }

    }

    /**
     * Undoes the registration made in initExtraView, so a destroyed fragment gets no more
     * broadcasts.
     */
    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    /**
     * Created on first use and reused for every image browser opened from this fragment.
     */
    val mImageEngine by lazy {
        GlideImageEngine()
    }

    /**
     * 保存图片到手机
     */
    fun showSaveImageDialog(activity: FragmentActivity,imageView: ImageView) {
        // Only option type 1 acts. It asks for write-storage permission, and once granted it calls
        // amIVip with the pressed image view and a callback that shows a status dialog. Any other
        // type does nothing.
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(type: Int) {
                if (type == 1) {

                    AndPermission.with(mContext)
                            .runtime()
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .onGranted {
                                //下载、保存到本地
                                amIVip(mContext,imageView){
                                    MStatusDialog(activity)
                                            .show("保存成功", activity.resources.getDrawable(R.drawable.icon_save_success))
                                }
                            }
                            .start()
                }
            }
        }).show(activity.supportFragmentManager, "")
    }
}
