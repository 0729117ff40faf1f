/*
 * Shows a paged list of topics and lets the user like or unlike, delete, open and browse the
 * images of each topic. initExtraView attaches observers to the view model's results.
 * setLayoutManagerAndAdapter gives the adapter callbacks that store the tapped topic in a field
 * before calling the view model, and the observers read that field later to update the row. Raw
 * network models are turned into Topic objects on a background AsyncTask and merged into mList
 * page by page. A local broadcast receiver is registered in initExtraView and unregistered in
 * onDestroy; it reloads the list or copies a like made elsewhere into a row.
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
import com.caldalix.eentertainment.data.net.GetTopicsListModel
import com.caldalix.eentertainment.data.viewmodel.TopicFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.eentertainment.util.toCount
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

/**
 * 话题
 */
class TopicFragment : RefreshPagingBaseFragment<Topic>(), ScrollableHelper.ScrollableContainer {
    /**
     * 专属ViewModel
     */
    private lateinit var mViewModel: TopicFragmentViewModel
    /**
     * Created in setLayoutManagerAndAdapter. The observers and the receiver notify it whenever
     * mList changes, and reading it before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: TopicAdapter2

    /**
     * 记录点赞的动态，用于接口返回后更新View的数据和列表的数据
     */
    private var mTopic: Topic? = null

    /**
     * Views of the row whose like button was tapped last. The like and dislike observers repaint
     * them with the count from the reply, and they are not cleared afterwards.
     */
    private var mImgLike: ImageView? = null
    private var mTextLike: TextView? = null

    /**
     * 记录删除的动态，用于接口返回后更新列表
     */
    private var mDeleteTopic: Topic? = null

    /**
     * 本地广播
     */
    private lateinit var mReceiver: MyReceiver

    /**
     * 记录进入动态详情对应的动态
     * 用于监听接收本地广播后更新View的数据和列表的数据
     */
    private var mDetailTopic : Topic? = null

    /**
     * 排序ID
     */
    var mSortType = 1

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

    /**
     * 初始化额外的View
     */
    override fun initExtraView() {
        // With pull-to-refresh off, new data comes only from paging, getExtraData and the
        // broadcasts that MyReceiver handles.
        mSrl1.setEnableRefresh(false)
        // The list does not nest-scroll itself; getScrollableView hands it to ScrollableHelper
        // instead.
        mRecyclerView1.setNestedScrollingEnabled(false)
        mViewModel = ViewModelProviders.of(this).get(TopicFragmentViewModel::class.java)
        // Every topic page result arrives through this observer. searchForMore later calls
        // getTopic with true and the real paging values.
        mViewModel.getTopic(false, 0, 0, 0, 0, 0, 0)
            .observe(this, Observer {
                this@TopicFragment.stopRefreshing()
                if (it?.success == true) {
                    // The page controller needs the total page count to decide whether more pages
                    // can be loaded.
                    mPageController.totalPages = it.totalPage
                    it.data?.run {
                        // Read once per result and used in the background task to set isSelf, so
                        // only topics posted by the stored user id are marked as the user's own.
                        val mUserId: Int =
                            PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
                                "PK_USER_ID", 0
                            )
                        // The conversion below runs in doInBackground off the main thread, and
                        // onPostExecute runs on the main thread. mList is therefore changed only
                        // on the main thread.
                        @Suppress("StaticFieldLeak")
                        object : AsyncTask<List<GetTopicsListModel>, Void, List<Topic>>() {
                            override fun doInBackground(vararg p0: List<GetTopicsListModel>?): List<Topic> {
                                val topicList = ArrayList<Topic>()
                                p0[0]?.forEach {
                                    it?.run {
                                        // This is null when pictures is null and false when it is
                                        // empty; both cases count as "no pictures" in the checks
                                        // below.
                                        val isSurrandRound = pictures?.isEmpty()?.not()
                                        val picturesList = ArrayList<String>()
                                        if (isSurrandRound == true) {
                                            // Null URLs are skipped, so a list of [a, null, b]
                                            // becomes imgs [a, b].
                                            pictures?.forEach { rawImageUrl ->
                                                rawImageUrl?.run {
                                                    picturesList.add(rawImageUrl)
                                                }
                                            }
                                        }
                                        val mRelatedStarList =
                                            ArrayList<RelatedStar>()
                                        // Null star entries are skipped, a null name becomes "",
                                        // and the flag is true only when source equals 1.
                                        starOrTrinne?.forEach { star ->
                                            star?.run {
                                                mRelatedStarList.add(
                                                    RelatedStar(
                                                        starOrTrinneId,
                                                        name ?: "",
                                                        source == 1
                                                    )
                                                )
                                            }
                                        }
                                        // The first argument is 2 when the raw topic has at least
                                        // one picture and 1 otherwise. For example, three picture
                                        // URLs give type 2 with three imgs, and an empty list
                                        // gives type 1.
                                        topicList.add(
                                            Topic(
                                                if (isSurrandRound == true) 2 else 1,
                                                userUrl ?: "",
                                                userName ?: "",
                                                diamond = 1,
                                                time = posttime ?: "",
                                                content = content ?: "",
                                                imgs = picturesList,
                                                isVip = isVip,
                                                id = id,
                                                isLiked = this.isLike,
                                                likeCount = this.count,
                                                isSelf = this.userId == mUserId,
                                                userId = this.userId,
                                                relatedStarlist = mRelatedStarList,
                                                role = mark
                                            )
                                        )
                                    }
                                }
                                return topicList
                            }

                            override fun onPostExecute(list: List<Topic>?) {
                                list?.run {
                                    // The first page replaces the whole list. Later pages are
                                    // appended; for example, 10 existing rows plus 10 new ones
                                    // give notifyItemRangeInserted(10, 10).
                                    if (mPageController.isFirstPage) {
                                        mList.clear()
                                        mList.addAll(this)
                                        mAdapter.notifyDataSetChanged()
                                    } else {
                                        // An empty later page changes nothing, so the adapter is
                                        // not notified.
                                        if (this.isNotEmpty()) {
                                            val positionStart = mList.size
                                            mList.addAll(this)
                                            mAdapter.notifyItemRangeInserted(
                                                positionStart,
                                                this.size
                                            )
                                        }
                                    }
                                }
                            }
                        }.execute(this)
                    }
                }
            })
        // Receives the reply to a like sent from the adapter callback. It sets the stored topic to
        // liked with the count the server returned, then fills the solid icon.
        mViewModel.like(false, 0, 0, 0).observe(this, Observer {
            it?.run {
                if (it.success) {
                    mTopic?.run {
                        this.isLiked = true
                        this.likeCount = it.count
                    }
                    mImgLike?.run {
                        this.setImageResource(R.drawable.icon_good_solid_48_f4ea2a)
                    }
                    mTextLike?.run {
                        // A count of 0 shows the label "点赞" instead of a number. For example, 3
                        // shows 3.toCount().
                        this.text = if (it.count > 0) {
                            it.count.toCount()
                        } else {
                            "点赞"
                        }
                    }
                } else {
                    showToast(mContext, it.msg ?: "")
                }
            }
            // Cleared after every reply, whether it succeeded or failed, so the tap guard in the
            // adapter callback accepts the next tap.
            mTopic = null
        })
        // Mirrors the like observer: on success it marks the stored topic as not liked, sets the
        // returned count and restores the outline icon. A count of 0 again shows the "点赞" label.
        mViewModel.dislike(false, 0, 0, 0).observe(this, Observer {
            it?.run {
                if (it.success) {
                    mTopic?.run {
                        this.isLiked = false
                        this.likeCount = it.count
                    }
                    mImgLike?.run {
                        this.setImageResource(R.drawable.icon_good_48_3b3b3b)
                    }
                    mTextLike?.run {
                        this.text = if (it.count > 0) {
                            it.count.toCount()
                        } else {
                            "点赞"
                        }
                    }
                } else {
                    showToast(mContext, it.msg ?: "")
                }
            }
            // Cleared whatever the outcome, just as after a like reply.
            mTopic = null
        })

        // Closes the loading dialog started by the delete callback, then shows the server message
        // whether or not the delete succeeded.
        mViewModel.deleteTopic(false, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.run {
                showToast(mContext, it.msg ?: "")
                if (success) {
                    mDeleteTopic?.let {
                        // The index is taken before the removal because notifyItemRemoved needs
                        // the row's old position.
                        val index = mList.indexOf(it)
                        mList.remove(it)
                        mAdapter.notifyItemRemoved(index)
                    }
                }
            }
        })
        // 注册广播接收者
        mReceiver = MyReceiver()
        // Registered here and removed in onDestroy. Each action below is handled in
        // MyReceiver.onReceive.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, IntentFilter().apply {
            this.addAction("com.caldalix.eentertainment.ON_TOPIC_POSTED")
            this.addAction("com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK")
            this.addAction("com.caldalix.eentertainment.LOGIN")
            this.addAction("com.caldalix.eentertainment.REFRESH_MEDIA")
        })
    }

    /**
     * 设置布局管理器和Adapter
     */
    override fun setLayoutManagerAndAdapter() {
        val widthPixels = resources.displayMetrics.widthPixels
        // The adapter receives four callbacks in order: like tap, detail tap, image tap and delete
        // tap. The screen width is passed along for the adapter's own use.
        mAdapter = TopicAdapter2(
            mList, widthPixels, { bean, likeImg, likeTxt ->
                val mUserId: Int = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getInt("PK_USER_ID", 0)
                // A stored user id of 0 or less leads to the branch that broadcasts
                // PERSONAL_CENTER_LOGIN instead of sending a request.
                if (mUserId > 0) {
                    // Taps made before the pending like reply arrives are ignored, so that reply
                    // always updates its own row.
                    if (mTopic != null) return@TopicAdapter2
                    mTopic = bean
                    mImgLike = likeImg
                    mTextLike = likeTxt
                    // The current isLiked flag decides which request is sent, so every tap toggles
                    // the state.
                    if (bean.isLiked) {
                        mViewModel.dislike(true, bean.id, mUserId, 1)
                    } else {
                        mViewModel.like(true, bean.id, mUserId, 1)
                    }
                } else {
                    LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
                }
            }, {
                // Remembered so that an ON_TOPIC_LIKE_CLICK broadcast can update this same object
                // in MyReceiver.
                mDetailTopic = it
            }, { imgList, i, rv, img ->
                val mImgList = ArrayList<String>()
                // The image browser is given its own ArrayList copy of the URLs.
                imgList.forEach {
                    mImgList.add(it)
                }
                // Opens the browser at index i in portrait mode, starting from the tapped image
                // view. A long press offers to save the image.
                MNImageBrowser.with(mContext)
                    .setCurrentPosition(i)
                    .setImageEngine(mImageEngine)
                    .setImageList(mImgList)
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setOnLongClickListener(object : OnLongClickListener {
                        /**
                         * 长按监听
                         *
                         * @param position 图片在数据源中的索引
                         */
                        override fun onLongClick(
                            activity: FragmentActivity,
                            view: ImageView,
                            position: Int,
                            s: String
                        ) {
                            // 保存图片
                            mSaveImageActivity = activity
                            showSaveImageDialog(activity, view)
                        }
                    })
                    .show(img)
            }, {
                // Stored so the delete observer knows which row to remove once the reply arrives.
                mDeleteTopic = it
                LatteLoader.showLoading(mContext)
                mViewModel.deleteTopic(true, it.id)
            })
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    /**
     * Created on first use, which is the first time an image is opened.
     */
    private val mImageEngine: GlideImageEngine by lazy { GlideImageEngine() }

    /**
     * 保存图片Activity
     */
    private var mSaveImageActivity: FragmentActivity? = null

    /**
     * 显示保存图片对话框
     */
    private fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView) {
        // Only choice 1 is handled; any other position does nothing.
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(position: Int) {
                when (position) {
                    1 -> {
                        // Storage write permission is requested at runtime. amIVip is called only
                        // after the permission is granted, and the success dialog is passed to it
                        // as a callback.
                        AndPermission.with(mContext).runtime()
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .onGranted(object : Action<MutableList<String>?> {
                                override fun onAction(data: MutableList<String>?) {
                                    amIVip(mContext, imageView) {
                                        MStatusDialog(activity).show(
                                            "保存成功",
                                            activity.resources.getDrawable(R.drawable.icon_save_success)
                                        )
                                    }
                                }
                            }).start()
                    }
                }
            }
        }).show(activity.supportFragmentManager, "")
    }

    /**
     * 获取额外的数据
     */
    override fun getExtraData() {
        // The first page is loaded through the base class refresh.
        refresh()
    }

    /**
     * 查询更多
     */
    override fun searchForMore() {
        val mUserId: Int =
            PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        // Requests a page of 10 topics for the current page, in the order set by mSortType. A
        // missing user id is sent as 0.
        mViewModel.getTopic(true, mUserId, mPageController.currentPage, 10,
            0, 0, mSortType)
    }

    /**
     * Holds only the log tag.
     */
    companion object {
        /**
         * 日志TAG
         */
        private const val TAG = "TopicFragment"
    }

    /**
     * Hands the list to ScrollableHelper, which asks the container for its scrolling view.
     */
    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }

    private inner class MyReceiver : BroadcastReceiver() {
        /**
         * Posting a topic, logging in and a media refresh all reload the list. A like broadcast
         * only patches one row.
         */
        override fun onReceive(p0: Context?, p1: Intent?) {
            when(p1?.action){
                "com.caldalix.eentertainment.ON_TOPIC_POSTED" -> {
                    // 接收到动态发布成功的广播后，应该刷新数据
                    refresh()
                }
                "com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK" -> {
                    // Only the topic last opened through the detail callback can be updated here.
                    mDetailTopic?.run {
                        val isLiked = p1.getBooleanExtra("IK_TOPIC_IS_LIKED", false)
                        val topicId = p1.getIntExtra("IK_TOPIC_ID", -1)
                        // The row is updated only if the ids match, the liked state actually
                        // differs and the topic is still in mList. For example, detail topic 42
                        // not liked, plus a broadcast for id 42 liked with count 5, makes row 42
                        // liked with 5. A missing id extra reads as -1.
                        if (this.id == topicId && this.isLiked != isLiked && mList.contains(this)) {
                            this.isLiked = isLiked
                            val likeCount = p1.getIntExtra("IK_TOPIC_LIKE_COUNT", 0)
                            this.likeCount = likeCount
                            // Only this row is redrawn, at its current position in mList.
                            mAdapter.notifyItemChanged(mList.indexOf(this))
                        }
                    }
                }
                "com.caldalix.eentertainment.LOGIN" -> {
                    refresh()
                }
                "com.caldalix.eentertainment.REFRESH_MEDIA" -> {
                    refresh()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initExtraView so the receiver no longer gets broadcasts
        // after the fragment is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }
}
