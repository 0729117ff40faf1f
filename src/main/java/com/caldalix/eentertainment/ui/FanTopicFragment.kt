/*
 * Shows a paged list of topics for the fan id passed in the arguments, and handles liking,
 * deleting and viewing the images of each topic. Pages come in through the view model's getTopic
 * stream and are turned into Topic rows on a background AsyncTask. On the first page the rows
 * replace mList; on later pages they are appended to it. Like, dislike and delete clicks are
 * tracked in fields, so their observers know which row and views to update when the response
 * arrives. A local broadcast receiver refreshes the list on posting or login, and syncs likes
 * changed on the detail screen.
 */
package com.caldalix.eentertainment.ui

import android.Manifest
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
import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetTopicsListModel
import com.caldalix.eentertainment.data.net.GetTopicsListResponse
import com.caldalix.eentertainment.data.viewmodel.FanTopicFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.yanzhenjie.permission.AndPermission

/**
 * As a ScrollableContainer it hands its RecyclerView to ScrollableHelper, and turns off the list's
 * own pull-to-refresh and nested scrolling.
 */
class FanTopicFragment : RefreshPagingBaseFragment<Topic>(),
    ScrollableHelper.ScrollableContainer {
    /**
     * Sent as the last argument of each page request and never changed here.
     */
    private var mSortType: Int = 1
    /**
     * Holds 0 when no user id is stored. Compared with each model's userId to mark rows as the
     * current user's own.
     */
    private var mUserId: Int = 0
    /**
     * Read from the "FAN_ID" argument. It stays 0 if the argument is missing.
     */
    private var mFanId: Int = 0
    private lateinit var mViewModel: FanTopicFragmentViewModel
    private lateinit var mAdapter: TopicAdapter2
    /**
     * Row whose like or dislike request is pending. Observers reset it to null, which lets the
     * next click through.
     */
    private var mTopic: Topic? = null
    /**
     * Row whose delete request was sent last. The delete observer removes it from mList.
     */
    private var mDeleteTopic: Topic? = null
    private var mImgLike: ImageView? = null
    private var mTextLike: TextView? = null
    /**
     * Last topic opened for detail. Like broadcasts are matched against it.
     */
    private var mDetailTopic: Topic? = null
    private lateinit var mReceiver: MyReceiver

    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list

    override fun initExtraView() {
        arguments?.let {
            mFanId = it.getInt("FAN_ID")
        }
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)

        mSrl1.setEnableRefresh(false)
        mRecyclerView1.setNestedScrollingEnabled(false)
        mViewModel = ViewModelProviders.of(this).get(FanTopicFragmentViewModel::class.java)
        // Called once with false and zeros to get the stream observed here. searchForMore later
        // calls the same method with true and real arguments. totalPages is set before the rows
        // are converted.
        mViewModel.getTopic(false, 0, 0, 0, 0, 0, 0).observe(this, Observer<GetTopicsListResponse> { r ->
            stopRefreshing()
            if (r != null && r.success) {
                mPageController.totalPages = r.totalPage
                val data = r.data
                if (data != null) {
                    @Suppress("StaticFieldLeak")
                    object : AsyncTask<List<GetTopicsListModel>, Void, List<Topic>>() {
                        override fun doInBackground(vararg params: List<GetTopicsListModel>): List<Topic> {
                            val list = mutableListOf<Topic>()
                            // Null models, null picture entries and null stars are skipped.
                            // Missing strings become "" so that Topic gets no nulls.
                            params[0]?.forEach { model ->
                                model?.let {
                                    val hasPictures = it.pictures?.isNotEmpty()
                                    val pictures = mutableListOf<String>()
                                    if (hasPictures == true) {
                                        it.pictures?.forEach { pic ->
                                            pic?.let { pictures.add(it) }
                                        }
                                    }
                                    val relatedStars = mutableListOf<RelatedStar>()
                                    it.starOrTrinne?.let { stars ->
                                        stars.forEach { s ->
                                            s?.let {
                                                relatedStars.add(
                                                    RelatedStar(
                                                        it.starOrTrinneId, it.name
                                                            ?: "", it.source == 1
                                                    )
                                                )
                                            }
                                        }
                                    }

                                    // The first argument is 2 when the model has at least one
                                    // picture, otherwise 1. The ownership flag compares against
                                    // mUserId as read when the page was requested.
                                    val topic = Topic(
                                        if (hasPictures == true) 2 else 1,
                                        it.userUrl ?: "",
                                        it.userName ?: "",
                                        1,
                                        it.posttime ?: "",
                                        it.content ?: "",
                                        pictures,
                                        it.isVip,
                                        it.id,
                                        it.isLike, it.count,
                                        it.userId == mUserId,
                                        it.userId,
                                        relatedStars, it.mark
                                    )
                                    list.add(topic)
                                }
                            }
                            return list
                        }

                        override fun onPostExecute(result: List<Topic>?) {
                            if (result != null) {
                                // A first page replaces mList and redraws everything. A later page
                                // appends, so with 10 rows shown and 10 new ones the call is
                                // notifyItemRangeInserted(10, 10). An empty later page changes
                                // nothing.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(result)
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else {
                                    if (!result.isEmpty()) {
                                        val curSize = mList.size
                                        mList.addAll(result)
                                        mAdapter.notifyItemRangeInserted(curSize, result.size)
                                    }
                                }
                            }
                        }
                    }.execute(data)
                }
            }
        })
        mViewModel.like(false, 0, 0, 0).observe(this, Observer<AddLikeRecordResponse> {
            it?.let {
                if (it.success) {
                    // The response is applied to whichever item was clicked last. Like clicks made
                    // before it arrives are ignored, so that is its own item.
                    mTopic?.let { topic ->
                        topic.isLiked = true
                        topic.likeCount = it.count
                    }
                    mImgLike?.setImageResource(R.drawable.icon_good_solid_48_f4ea2a)
                    // A count of 0 or less shows the text label instead of a number.
                    mTextLike?.text = if (it.count > 0) it.count.toString() else "点赞"
                } else {
                    showToast(mContext, it.msg ?: "")
                }
            }
            // Cleared on every response, including failures and null responses, so a failed
            // request never blocks later like clicks.
            mTopic = null
        })
        mViewModel.dislike(false, 0, 0, 0).observe(this, Observer<DelLikeRecordResponse> {
            it?.let {
                if (it.success) {
                    mTopic?.let { topic ->
                        topic.isLiked = false
                        topic.likeCount = it.count
                    }
                    mImgLike?.setImageResource(R.drawable.icon_good_48_3b3b3b)
                    mTextLike?.text = if (it.count > 0) it.count.toString() else "点赞"
                } else {
                    showToast(mContext, it.msg ?: "")
                }
            }
            mTopic = null
        })
        // Stops the loader started by the delete click before anything else. The message is shown
        // both on success and on failure.
        mViewModel.deleteTopic(false, 0).observe(this, Observer<BaseResponse> { r ->
            LatteLoader.stopLoading()
            r?.let {
                showToast(mContext, it.msg ?: "")
                if (it.success) {
                    mDeleteTopic?.let { topic ->
                        val index = mList.indexOf(topic)
                        mList.remove(topic)
                        mAdapter.notifyItemRemoved(index)
                    }
                }
            }
        })

        // Registered here and unregistered in onDestroy, so broadcasts are received for the
        // fragment's whole life.
        mReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK")
        intentFilter.addAction("com.caldalix.eentertainment.ON_TOPIC_POSTED")
        intentFilter.addAction("com.caldalix.eentertainment.LOGIN")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {
        // The user id is read fresh from preferences on each click. Clicks with no stored id above
        // 0 do nothing.
        mAdapter = TopicAdapter2(mList, resources.displayMetrics.widthPixels, { bean, itemImgLike, itemTextLike ->
            val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
            if (userId > 0) {
                // These views are kept so the like and dislike observers can update this row when
                // the response arrives. Clicks made while one is pending are ignored.
                if (mTopic != null) return@TopicAdapter2
                mTopic = bean
                mImgLike = itemImgLike
                mTextLike = itemTextLike
                // Toggles from the row's current state: a liked topic sends dislike, anything else
                // sends like.
                if (bean.isLiked) {
                    mViewModel.dislike(true, bean.id, userId, 1)
                } else {
                    mViewModel.like(true, bean.id, userId, 1)
                }
            }
        }, { topic ->
            mDetailTopic = topic
        }, { imgList, position, dialogRootView, sharedImgView ->
            MNImageBrowser.with(mContext)
                .setCurrentPosition(position)
                .setImageEngine(mImageEngine)
                .setImageList(arrayListOf<String>().apply {
                    // Copies the image URLs into a new ArrayList for the image browser.
                    imgList.forEach { url ->
                        this.add(url)
                    }
                })
                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                .setOnLongClickListener(object : OnLongClickListener {
                    override fun onLongClick(mActivity: FragmentActivity, mImageView: ImageView, position: Int, url: String) {
                        showSaveImageDialog(mActivity, mImageView)
                    }
                })
                .show(sharedImgView)
        }, { topic ->
            mDeleteTopic = topic
            // Shows the blocking loader that the deleteTopic observer stops.
            LatteLoader.showLoading(mContext)
            mViewModel.deleteTopic(true, topic.id)
        })
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    /**
     * The user id is reread before each request, so pages loaded after a login broadcast use the
     * new id.
     */
    override fun searchForMore() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        mViewModel.getTopic(true, mFanId, mPageController.currentPage, 10, 2, mUserId, mSortType)
    }

    override fun getScrollableView(): RecyclerView = mRecyclerView1


    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts with a null intent or action are ignored.
            intent?.action?.also {
                when (it) {
                    "com.caldalix.eentertainment.ON_TOPIC_POSTED" -> {
                        refresh()
                    }
                    "com.caldalix.eentertainment.LOGIN" -> {
                        refresh()
                    }
                    "com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK" -> {
                        mDetailTopic?.let { topic ->
                            val isLiked = intent.getBooleanExtra("IK_TOPIC_IS_LIKED", false)
                            // Applies only when the id matches the last opened topic, the like
                            // state really changed and the topic is still listed. A missing id
                            // extra reads as -1 and a missing count as 0.
                            if (topic.id == intent.getIntExtra("IK_TOPIC_ID", -1) && topic.isLiked != isLiked && mList.contains(topic)) {
                                topic.isLiked = isLiked
                                topic.likeCount = intent.getIntExtra("IK_TOPIC_LIKE_COUNT",0)
                                // Redraws just that row from the updated Topic fields.
                                mAdapter.notifyItemChanged(mList.indexOf(topic))
                            }
                        }
                    }
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    /**
     * Created on first use, when the image browser is opened.
     */
    val mImageEngine by lazy {
        GlideImageEngine()
    }

    internal fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView) {
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(position: Int) {
                // Only option 1 does anything. It asks for WRITE_EXTERNAL_STORAGE and, once
                // granted, passes the image view to amIVip, whose callback shows the success
                // status dialog.
                when (position) {
                    1 -> {
                        AndPermission.with(mContext)
                            .runtime()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted {
                                amIVip(mContext, imageView) {
                                    MStatusDialog(activity).show("保存成功", activity.resources.getDrawable(R.drawable.icon_save_success))
                                }
                            }
                            .start()
                    }
                }
            }
        }).show(activity.supportFragmentManager, "")
    }
}
