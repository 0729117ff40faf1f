/*
 * Shows one trainee's topics as a paged list, loaded page by page through a view model, and lets
 * the user like, unlike, delete and open the images of each topic. initExtraView reads the trainee
 * and user ids, observes the view model's topic, like, unlike and delete replies, and registers a
 * local broadcast receiver. setLayoutManagerAndAdapter wires the adapter callbacks that start
 * those requests. Each page of replies is mapped to Topic objects on an AsyncTask, then either
 * replaces the list (first page) or is appended to it. Like and delete replies act on the topic
 * stored in mTopic or mDeleteTopic when the request was made.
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
import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetStarOrtrinneTopicsModel
import com.caldalix.eentertainment.data.net.GetStarOrtrinneTopicsResponse
import com.caldalix.eentertainment.data.viewmodel.TraineeTopicFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.eentertainment.util.toCount
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.yanzhenjie.permission.AndPermission

/**
 * Implements ScrollableHelper.ScrollableContainer so an enclosing scrollable layout can reach the
 * list through getScrollableView; mList and the page controller come from
 * RefreshPagingBaseFragment.
 */
class TraineeTopicFragment : RefreshPagingBaseFragment<Topic>(), ScrollableHelper.ScrollableContainer {

    private lateinit var mViewModel: TraineeTopicFragmentViewModel
    private lateinit var mReceiver: MyReceiver
    /**
     * Topic whose like or unlike request is in flight; set by the like click handler and read by
     * both like observers.
     */
    private var mTopic: Topic? = null
    /**
     * Topic whose delete request is in flight; on success the delete observer removes exactly this
     * object from mList.
     */
    private var mDeleteTopic: Topic? = null
    /**
     * Last topic passed to the detail callback; only this topic is updated by ON_TOPIC_LIKE_CLICK
     * broadcasts.
     */
    private var mDetailTopic: Topic? = null

    /**
     * Sort value sent with every page request in searchForMore; it is public, so a host can change
     * it before the next load.
     */
    var mSortType = 1
    private var mTraineeId = 0
    private var mUserId = 0
    private lateinit var mAdapter: TopicAdapter2
    private var mImgLike: ImageView? = null
    private var mTextLike: TextView? = null
    /**
     * Set before a like or unlike request and cleared at the start of either like observer,
     * whatever the reply, so two requests never overlap.
     */
    private var mLikeRequesting = false

    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list

    override fun initExtraView() {
        arguments?.let {
            // Stays 0 when no arguments are set, and getInt also returns 0 for a missing key.
            mTraineeId = it.getInt("STAR_ID")
        }

        // A value of 0 means nobody is logged in; the like handler treats any value of 0 or less
        // that way.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        // Pull-to-refresh is off, so this class calls refresh() itself from getExtraData and from
        // the receiver.
        mSrl1.setEnableRefresh(false)
        mRecyclerView1.isNestedScrollingEnabled = false

        mViewModel = ViewModelProviders.of(this)[TraineeTopicFragmentViewModel::class.java]

        // Passing false with zero arguments here only obtains the observable; the calls that pass
        // true elsewhere in this class carry the real ids.
        mViewModel.getTopic(false, 0, 0, 0, 0, 0).observe(
            this,
            Observer<GetStarOrtrinneTopicsResponse> {
                // The refresh indicator stops for every reply, including failed or null ones.
                stopRefreshing()
                it?.let {
                    if (it.success) {
                        // The total page count is stored before the async mapping starts, even
                        // when the page turns out empty.
                        mPageController.setTotalPages(it.totalPage)
                        it.data?.let {
                            // The user id is read again at reply time, so the ownership flag
                            // reflects whoever is logged in now.
                            val userId = PreferenceManager.getDefaultSharedPreferences(mContext)
                                .getInt("PK_USER_ID", 0)

                            // Mapping runs on a background thread; mList and the adapter are
                            // touched only in onPostExecute, on the main thread.
                            @Suppress("StaticFieldLeak")
                            object : AsyncTask<List<GetStarOrtrinneTopicsModel?>, Void, List<Topic>>() {
                                override fun doInBackground(vararg arr: List<GetStarOrtrinneTopicsModel?>?): List<Topic> {
                                    val arrayList = ArrayList<Topic>()
                                    // Only the first vararg is used, because execute(it) passes a
                                    // single page list; a null list gives an empty result.
                                    arr[0]?.let { list ->
                                        list.filterNotNull().forEach { model ->

                                            val isMultiPictures = model.pictures?.isNotEmpty()

                                            val pictures = ArrayList<String>()
                                            // isMultiPictures is null when pictures is null, so
                                            // the == true check treats a null list and an empty
                                            // list alike.
                                            if (isMultiPictures == true) {
                                                model.pictures!!.filterNotNull().forEach {
                                                    pictures.add(it)
                                                }
                                            }

                                            // Each non-null related entry becomes a RelatedStar; a
                                            // source of 1 sets its flag, and any other value
                                            // clears it.
                                            val stards = ArrayList<RelatedStar>()
                                            model.starOrTrinne?.filterNotNull()?.forEach {
                                                stards.add(RelatedStar(it.starOrTrinneId, it.name ?: "", it.source == 1))
                                            }

                                            // The first argument is 2 when the post has at least
                                            // one picture, even a single one, and 1 otherwise; the
                                            // fourth is always 1. Ownership is true when the
                                            // post's userId equals the current id, so when logged
                                            // out (id 0) only posts with userId 0 match.
                                            val data = Topic(
                                                if (isMultiPictures == true) 2 else 1,
                                                model.userUrl ?: "",
                                                model.userName ?: "",
                                                1,
                                                model.posttime ?: "",
                                                model.content ?: "",
                                                pictures,
                                                model.isVip,
                                                model.id,
                                                model.isLike,
                                                model.count,
                                                model.userId == userId,
                                                model.userId,
                                                stards,
                                                model.mark
                                            )
                                            arrayList.add(data)
                                        }
                                    }

                                    return arrayList
                                }

                                override fun onPostExecute(result: List<Topic>?) {
                                    result?.let {
                                        // The first page replaces the whole list. A later page is
                                        // appended and only its range is announced: 10 new items
                                        // on 20 existing gives notifyItemRangeInserted(20, 10). An
                                        // empty later page changes nothing.
                                        if (mPageController.isFirstPage()) {
                                            mList.clear()
                                            mList.addAll(it)
                                            mAdapter.notifyDataSetChanged()
                                        } else if (it.isNotEmpty()) {
                                            val start = mList.size
                                            mList.addAll(it)
                                            mAdapter.notifyItemRangeInserted(start, it.size)
                                        }
                                    }
                                }
                            }.execute(it)
                        }

                    }
                }
            })

        mViewModel.like(false, 0, 0, 0).observe(
            this,
            Observer<AddLikeRecordResponse> {
                // Cleared before the reply is checked, so a failed or null reply still allows the
                // next click.
                mLikeRequesting = false
                it?.let {
                    if (it.success) {
                        // mTopic, mImgLike and mTextLike hold whatever was clicked last. Further
                        // like clicks are ignored until this reply arrives.
                        mTopic?.isLiked = true
                        // The server's count replaces the local one rather than being incremented
                        // locally.
                        mTopic?.likeCount = it.count

                        mImgLike?.setImageResource(R.drawable.icon_good_solid_48_f4ea2a)
                        // A count of 0 or less shows the text label instead of a number; otherwise
                        // toCount formats the count.
                        mTextLike?.text = if (it.count > 0) it.count.toCount() else "点赞"

                    } else {
                        // On failure the server message is shown, or an empty toast when msg is
                        // null.
                        showToast(mContext, it.msg ?: "")
                    }
                }
            }
        )

        // Mirrors the like observer for unlike replies: it updates the same fields but sets the
        // outline icon.
        mViewModel.dislike(false, 0, 0, 0).observe(
            this,
            Observer<DelLikeRecordResponse> {
                mLikeRequesting = false
                it?.let {
                    if (it.success) {
                        mTopic?.isLiked = false
                        mTopic?.likeCount = it.count
                        mImgLike?.setImageResource(R.drawable.icon_good_48_3b3b3b)
                        mTextLike?.text = if (it.count > 0) it.count.toCount() else "点赞"

                    } else {
                        showToast(mContext, it.msg ?: "")
                    }
                }
            }
        )

        mViewModel.deleteTopic(false, 0).observe(
            this,
            Observer<BaseResponse> {
                // The loader shown when the delete started is hidden for every reply.
                LatteLoader.stopLoading()

                it?.let {
                    showToast(mContext, it.msg ?: "")
                    if (it.success) {
                        // The index is taken before removal so the adapter is told the topic's
                        // original position.
                        mDeleteTopic?.let { topic ->
                            val index = mList.indexOf(topic)
                            mList.remove(topic)
                            mAdapter.notifyItemRemoved(index)
                        }
                    }
                }
            }
        )

        // Registered with the local broadcast manager, so only in-process broadcasts on these four
        // actions arrive; it is unregistered in onDestroy.
        mReceiver = MyReceiver()
        val filter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_TOPIC_POSTED")
            addAction("com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK")
            addAction("com.caldalix.eentertainment.LOGIN")
            addAction("com.caldalix.eentertainment.REFRESH_MEDIA")
        }
        val lbm = LocalBroadcastManager.getInstance(mContext)
        lbm.registerReceiver(mReceiver, filter)
    }


    override fun setLayoutManagerAndAdapter() {
        val screenWidthPixels = resources.displayMetrics.widthPixels
        // The four lambdas are, in order, the like toggle, the detail pick, the image viewer and
        // the delete request.
        mAdapter = TopicAdapter2(
            mList,
            screenWidthPixels,
            { topic, imgLike, textLike ->
                // 去点赞/取消点赞
                val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                // A logged-in click while another like request is pending is dropped silently;
                // with no user, a login broadcast is sent instead.
                if (userId > 0 && !mLikeRequesting) {
                    mLikeRequesting = true
                    mTopic = topic
                    mImgLike = imgLike
                    mTextLike = textLike
                    // The topic's current isLiked picks the request: a liked topic sends an
                    // unlike, otherwise a like.
                    if (topic.isLiked) {
                        mViewModel.dislike(true, topic.id, userId, 1)
                    } else {
                        mViewModel.like(true, topic.id, userId, 1)
                    }
                } else if (userId <= 0) {
                    // Only asks another component to show the login screen; no like request is
                    // made.
                    LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
                }
            },
            { topic ->
                mDetailTopic = topic
            },
            { imgList, index, rv, imgView ->
                val arrayList = ArrayList<String>()
                // Copies the images into a new ArrayList, which is handed to the browser.
                imgList.forEach {
                    arrayList.add(it)
                }
                // Opens the image browser in portrait at the tapped index; a long press on an
                // image offers saving through showSaveImageDialog.
                MNImageBrowser.with(mContext)
                    .setCurrentPosition(index) //当前位置
                    .setImageEngine(mImageEngine)
                    .setImageList(arrayList)
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setOnLongClickListener(OnLongClickListener { activity, imageView, _, _ ->
                        showSaveImageDialog(activity, imageView)
                    })
                    .show(imgView)
            },
            { topic ->
                mDeleteTopic = topic
                // The loader stays on screen until the delete observer hides it.
                LatteLoader.showLoading(mContext)
                mViewModel.deleteTopic(true, topic.id)
            }
        )
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        // The first load goes through the same refresh() used by the receiver.
        refresh()
    }

    override fun searchForMore() {
        val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        // Requests one page of 10 for this trainee with the current sort, at the page controller's
        // current page; the user id is read fresh each time and is 0 when logged out.
        mViewModel.getTopic(true, userId, mPageController.getCurrentPage(), 10, mTraineeId, mSortType)
    }

    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }

    override fun onDestroy() {
        super.onDestroy()
        val lbm = LocalBroadcastManager.getInstance(mContext)
        // Paired with the registration in initExtraView; without it the receiver would keep
        // calling into this fragment after it is destroyed.
        lbm.unregisterReceiver(mReceiver)
    }


    /**
     * One engine is shared by every image browser opened here, created on first use.
     */
    private val mImageEngine by lazy { GlideImageEngine() }

    /**
     * 显示保存图片对话框
     */
    private fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView) {
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(position: Int) {
                // Only the choice at position 1 acts; any other choice does nothing here.
                if (position == 1) {
                    // Saving needs write-storage permission; once it is granted, the save goes
                    // through amIVip, and the success dialog is shown from its callback.
                    AndPermission.with(mContext).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE").onGranted {
                        amIVip(mContext, imageView) {
                            // 保存图片
                            MStatusDialog(activity).show("保存成功", activity.resources.getDrawable(R.drawable.icon_save_success))
                        }
                    }.start()
                }
            }
        }).show(activity.supportFragmentManager, "")
    }


    /**
     * An inner class so it can call refresh() and read the fragment's fields.
     */
    private inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.REFRESH_MEDIA",
                "com.caldalix.eentertainment.LOGIN" -> refresh()

                "com.caldalix.eentertainment.ON_TOPIC_POSTED" -> refresh()

                "com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK" -> {
                    // Only the topic last opened through the detail callback is synced; broadcasts
                    // about other topics are ignored.
                    mDetailTopic?.let { topic ->

                        // 更新单条话题的点赞状态
                        val isLiked = intent!!.getBooleanExtra("IK_TOPIC_IS_LIKED", false)
                        val topicId = intent.getIntExtra("IK_TOPIC_ID", -1)
                        // Updates only when the ids match, the like state actually differs and the
                        // topic is still listed, so repeated broadcasts and removed topics cause
                        // no redraw.
                        if (topic.id == topicId && topic.isLiked != isLiked && topic in mList) {
                            topic.isLiked = isLiked
                            // The count falls back to 0 when the extra is missing.
                            topic.likeCount = intent.getIntExtra("IK_TOPIC_LIKE_COUNT", 0)
                            // The position is looked up by object, since paging or deletion may
                            // have moved the topic.
                            val pos = mList.indexOf(topic)
                            mAdapter.notifyItemChanged(pos)
                        }

                    }
                }

            }
        }
    }
}
