/*
 * Shows the signed-in user's own topics in a refreshable, paged list where each row can be liked
 * or unliked, deleted, or opened in an image browser, and new text or image topics can be started.
 * The ViewModel's LiveData are observed once in initData through calls made with false; the calls
 * made with true from searchForMore and the adapter callbacks ignore what they return, so their
 * outcomes reach the screen only through those observers. State set before a request and read in
 * its observer ties the two halves together: mTopic with its row views for likes, mDeleteTopic for
 * deletion. A local broadcast receiver reloads the list after a post and copies like changes made
 * for the topic recorded in mDetailTopic. mViewModel is assigned only at the end of initData, so
 * the adapter callbacks and searchForMore depend on initData having run first.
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
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.maning.imagebrowserlibrary.MNImageBrowser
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
import com.caldalix.eentertainment.data.viewmodel.MyTopicListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.eentertainment.util.toCount
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class MyTopicListActivity : RefreshPagingBaseActivity<Topic>(), View.OnClickListener {

    companion object {
        private const val TEXT_OR_IMG_DIALOG_TAG = "TEXT_OR_IMG_DIALOG_TAG"
    }

    private lateinit var mAdapter: TopicAdapter2
    private var mUserId = 0
    private lateinit var mViewModel: MyTopicListActivityViewModel
    /**
     * Topic whose like or dislike request is pending; while non-null, further like taps are
     * ignored, and the like or dislike observer sets it back to null.
     */
    private var mTopic: Topic? = null
    /**
     * Icon and count views of the row in mTopic, updated directly when the response arrives
     * instead of rebinding the row.
     */
    private var mImgLike: ImageView? = null
    private var mTextLike: TextView? = null
    /**
     * Sent as the last argument of getTopic; the sort menu entries in onClick change it and then
     * call refresh.
     */
    private var mSortType = 1

    /**
     * Last topic handed to the adapter's second callback; the ON_TOPIC_LIKE_CLICK broadcast is
     * applied only to this topic.
     */
    private var mDetailTopic: Topic? = null

    /**
     * Topic whose deletion is pending; the deleteTopic observer removes it from mList on success.
     */
    private var mDeleteTopic: Topic? = null
    private val mImageEngine: GlideImageEngine by lazy { GlideImageEngine() }
    /**
     * Built on first access; its two choices call openPostText and openPostImage.
     */
    private val mTextOrImgDialog: TextOrImgDialog by lazy {
        TextOrImgDialog.newInstance({ openPostText() }, { openPostImage() })
    }
    private lateinit var mCommonTextOrImg2: LinearLayout
    private lateinit var mTxtPostText: TextView
    private lateinit var mTxtPostImage: TextView
    private lateinit var mCommonTopicSort2: CardView
    private lateinit var mTxtSortTime: TextView
    private lateinit var mTxtSortHot: TextView
    private lateinit var mReceiver: MyReceiver
    /**
     * Binds the panels and buttons, sends all their clicks to onClick, and registers the receiver
     * for two actions; onDestroy unregisters it.
     */
    override fun initExtraView() {
        mTvToolbarTitle?.text = "我的话题"
        mCommonTextOrImg2 = findViewById(R.id.commonTextOrImg2)
        mTxtPostText = findViewById(R.id.txtPostText)
        mTxtPostImage = findViewById(R.id.txtPostImage)
        mCommonTopicSort2 = findViewById(R.id.commonTopicSort2)
        mTxtSortTime = findViewById(R.id.txtSortTime)
        mTxtSortHot = findViewById(R.id.txtSortHot)
        (findViewById<View>(R.id.fab) as ImageButton).setOnClickListener(this)
        mTxtPostText.setOnClickListener(this)
        mTxtPostImage.setOnClickListener(this)
        mTxtSortTime.setOnClickListener(this)
        mTxtSortHot.setOnClickListener(this)
        mReceiver = MyReceiver()
        val filter = IntentFilter()
        // These action strings must match the ones the broadcasts are sent with, or the receiver
        // never fires.
        filter.addAction("com.caldalix.eentertainment.ON_TOPIC_POSTED")
        filter.addAction("com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mReceiver, filter)
    }

    override fun getMLayoutResId() = R.layout.activity_my_topic_list

    override fun setLayoutManagerAndAdapter() {
        // Four callbacks are passed, in order: like tap, topic opened, image tapped, and (as the
        // trailing lambda) delete.
        mAdapter = TopicAdapter2(mList, resources.displayMetrics.widthPixels, { bean, likeImg, likeTxt ->
            val userId = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("PK_USER_ID", 0)
            if (userId > 0) {
                // Only one like request is tracked at a time. Taps made before its response
                // arrives are ignored, so that response always updates its own row.
                if (mTopic != null) return@TopicAdapter2
                mTopic = bean
                mImgLike = likeImg
                mTextLike = likeTxt
                // A topic already liked sends dislike, otherwise like, so each tap toggles the
                // state.
                if (bean.isLiked) {
                    mViewModel.dislike(true, bean.id, userId, 1)
                } else {
                    mViewModel.like(true, bean.id, userId, 1)
                }
            } else {
                // With no stored id (default 0), a broadcast is sent instead, which other code may
                // use to start login.
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
            }
        }, { mDetailTopic = it }, { imgList, i, rv, img ->
            val list = mutableListOf<String>()
            // Copies the tapped topic's images into a new mutable list of strings for the browser.
            imgList.forEach { list.add(it) }
            // The browser opens at index i and animates from the tapped image view; a long press
            // offers saving the image.
            MNImageBrowser.with(this)
                .setCurrentPosition(i)
                .setImageEngine(mImageEngine)
                .setImageList(list)    // 图片的网址
                .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                .setOnLongClickListener { activity, view, i, s -> showSaveImageDialog(activity, view) }
                .show(img)
        }) {
            // Remembered so the observer knows which row to remove; the loading indicator stays up
            // until that observer stops it.
            mDeleteTopic = it
            LatteLoader.showLoading(this)
            mViewModel.deleteTopic(true, it.id)
        }
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    /**
     * Requests page mPageController.currentPage with a page size of 10, for mUserId and the
     * current sort.
     */
    override fun searchForMore() {
        // mSortType：1：最新 3：最热
        mViewModel.getTopic(
            true,
            mUserId, mPageController.currentPage, 10, 1, 0,
            mSortType
        )
    }

    override fun initData() {
        // Read once; during conversion it marks which topics belong to this user.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt("PK_USER_ID", 0)
        val model = ViewModelProviders.of(this)
            .get(MyTopicListActivityViewModel::class.java)
        // Called with false only to obtain the LiveData; its own arguments are all zero.
        model.getTopic(false, 0, 0, 0, 0, 0, 0)
            .observe(this, object : Observer<GetTopicsListResponse> {
                override fun onChanged(response: GetTopicsListResponse?) {
                    // Stops the refresh indicator on every emission, including null and failed
                    // responses, so it never stays spinning.
                    stopRefreshing()
                    if (response != null) {
                        if (response.success) {
                            // Lets the paging controller know when to stop asking for more pages.
                            mPageController.totalPages = response.totalPage
                            val data = response.data
                            if (data != null) {
                                @Suppress("StaticFieldLeak")
                                object : AsyncTask<List<GetTopicsListModel>, Void, List<Topic>>() {
                                    /**
                                     * Null entries are skipped, so the result can be shorter than
                                     * the server page.
                                     */
                                    override fun doInBackground(vararg params: List<GetTopicsListModel>): List<Topic> {
                                        val list = mutableListOf<Topic>()
                                        val d = params[0]
                                        d.forEach {
                                            if (it != null) {
                                                // Null when pictures is null, and compared with true
                                                // below, so a missing list counts as no pictures.
                                                val featureTopic = it.pictures?.isNotEmpty()
                                                val pictures = mutableListOf<String>()
                                                if (featureTopic == true) {
                                                    // Null URLs are dropped; for example ["a", null]
                                                    // gives ["a"] while the topic still counts as having
                                                    // pictures.
                                                    it.pictures!!.forEach {
                                                        if (it != null) {
                                                            pictures.add(it)
                                                        }
                                                    }
                                                }
                                                val starList = mutableListOf<RelatedStar>()
                                                val s = it.starOrTrinne
                                                if (s != null) {
                                                    s.forEach {
                                                        if (it != null) {
                                                            // Missing names become an empty string, and source 1
                                                            // becomes true for the third argument.
                                                            starList.add(
                                                                RelatedStar(
                                                                    it.starOrTrinneId,
                                                                    it.name ?: "",
                                                                    it.source == 1
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                                // First argument is 2 when the server sent any
                                                // pictures and 1 otherwise; the twelfth is true only
                                                // when the topic's userId equals mUserId.
                                                list.add(
                                                    Topic(
                                                        if (featureTopic == true) 2 else 1,
                                                        it.userUrl ?: "",
                                                        it.userName ?: "",
                                                        1,
                                                        it.posttime ?: "",
                                                        it.content ?: "",
                                                        pictures,
                                                        it.isVip,
                                                        it.id,
                                                        it.isLike,
                                                        it.count,
                                                        mUserId == it.userId,
                                                        it.userId,
                                                        starList,
                                                        it.mark
                                                    )
                                                )
                                            }
                                        }
                                        return list
                                    }

                                    override fun onPostExecute(result: List<Topic>?) {
                                        if (result != null) {
                                            // The first page replaces the list and redraws
                                            // everything; later pages are appended in place.
                                            if (mPageController.isFirstPage) {
                                                mList.clear()
                                                mList.addAll(result)
                                                mLoadingLayout1?.showContent()
                                                displayContent()
                                                mAdapter.notifyDataSetChanged()
                                            } else {
                                                if (result.isNotEmpty()) {
                                                    // Example: with 10 rows shown and 10 new ones, rows
                                                    // 10 to 19 are announced as inserted; an empty later
                                                    // page changes nothing.
                                                    val p = mList.size
                                                    mList.addAll(result)
                                                    mAdapter.notifyItemRangeInserted(
                                                        p,
                                                        result.size
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }.execute(data)
                            }
                        }
                    }
                }

            })
        // Same false-call pattern as getTopic, here to observe like results.
        model.like(false, 0, 0, 0)
            .observe(this, object : Observer<AddLikeRecordResponse> {
                override fun onChanged(response: AddLikeRecordResponse?) {
                    if (response != null) {
                        if (response.success) {
                            mTopic?.isLiked = true
                            mTopic?.likeCount = response.count
                            mImgLike?.setImageResource(R.drawable.icon_good_solid_48_f4ea2a)
                            // The server's count is shown through toCount; a count of zero shows
                            // the label text instead.
                            mTextLike?.text = if (response.count > 0) response.count.toCount() else "点赞"
                        } else {
                            showToast(this@MyTopicListActivity, response.msg ?: "")
                        }
                    }
                    // Cleared whatever the outcome, even on a null response, so the next like tap
                    // is accepted again.
                    mTopic = null
                }
            })
        // Mirror of the like observer: on success the topic is marked not liked and the outline
        // icon is restored.
        model.dislike(false, 0, 0, 0)
            .observe(this, object : Observer<DelLikeRecordResponse> {
                override fun onChanged(response: DelLikeRecordResponse?) {
                    if (response != null) {
                        if (response.success) {
                            mTopic?.isLiked = false
                            mTopic?.likeCount = response.count
                            mImgLike?.setImageResource(R.drawable.icon_good_48_3b3b3b)
                            mTextLike?.text = if (response.count > 0) response.count.toCount() else "点赞"
                        } else {
                            showToast(this@MyTopicListActivity, response.msg ?: "")
                        }
                    }
                    // Cleared whatever the outcome, unlocking the next like tap.
                    mTopic = null
                }
            })
        model.deleteTopic(false, 0)
            .observe(this, object : Observer<BaseResponse> {
                override fun onChanged(response: BaseResponse?) {
                    // The loading shown by the delete callback is stopped on every emission.
                    LatteLoader.stopLoading()
                    if (response != null) {
                        // The server message is shown for success as well as failure.
                        showToast(this@MyTopicListActivity, response.msg ?: "")
                        if (response.success) {
                            mDeleteTopic?.let {
                                // The position is taken before removal because notifyItemRemoved
                                // needs the row's old index.
                                val p = mList.indexOf(it)
                                mList.remove(it)
                                mAdapter.notifyItemRemoved(p)
                            }
                        }
                    }
                }
            })
        mViewModel = model
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The floating button toggles the panel offering text or image posts.
            R.id.fab -> {
                if (mCommonTextOrImg2.visibility == View.VISIBLE) {
                    mCommonTextOrImg2.visibility = View.GONE
                } else {
                    mCommonTextOrImg2.visibility = View.VISIBLE
                }
            }
            // Choosing a post type hides the panel before opening the editor.
            R.id.txtPostText -> {
                mCommonTextOrImg2.visibility = View.GONE
                openPostText()
            }
            R.id.txtPostImage -> {
                mCommonTextOrImg2.visibility = View.GONE
                openPostImage()
            }
            // Choosing a sort hides the sort card, stores the type and reloads through refresh.
            R.id.txtSortTime -> {
                mCommonTopicSort2.visibility = View.GONE
                mSortType = 1
                refresh()
            }
            R.id.txtSortHot -> {
                mCommonTopicSort2.visibility = View.GONE
                mSortType = 3
                refresh()
            }
        }
    }

    /**
     * Inner, so it can reach the list, adapter and mDetailTopic of the activity.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_TOPIC_POSTED" -> {
                    // A newly posted topic triggers a reload, so it appears in the list.
                    refresh()
                }
                "com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK" -> {
                    // Only the topic last opened through the adapter is synced; broadcasts for
                    // other ids are ignored.
                    val topic = mDetailTopic
                    if (topic != null) {
                        val isLiked = intent.getBooleanExtra("IK_TOPIC_IS_LIKED", false)
                        // A missing id extra defaults to -1; the update runs only when the liked
                        // state actually differs from the row's.
                        if (topic.id == intent.getIntExtra("IK_TOPIC_ID", -1)
                            && topic.isLiked != isLiked
                        ) {
                            // Checked because the topic may have been dropped from mList, for
                            // example by a later reload or deletion.
                            if (mList.contains(topic)) {
                                topic.isLiked = isLiked
                                // A missing count extra defaults to 0.
                                topic.likeCount = intent.getIntExtra("IK_TOPIC_LIKE_COUNT", 0)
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
        // Pairs with registration in initExtraView, so the receiver stops touching this activity
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(mReceiver)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_right_corner_image, menu)
        // Replaces the first item's icon from the shared menu resource with the vertical-dots
        // icon.
        menu?.getItem(0)?.setIcon(R.drawable.icon_more_vertical)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The menu action toggles the sort card that txtSortTime and txtSortHot sit in.
            R.id.action -> {
                if (mCommonTopicSort2.visibility == View.VISIBLE) {
                    mCommonTopicSort2.visibility = View.GONE
                } else {
                    mCommonTopicSort2.visibility = View.VISIBLE
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the text editor with POST_ENTRY 0 and RELATED_TYPE 1; the editor slides up while this
     * screen stays still.
     */
    fun openPostText() {
        val intent = Intent(this, EditTopicTextActivity::class.java)
        intent.putExtra("POST_ENTRY", 0)
        intent.putExtra("RELATED_TYPE", 1)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * Same as openPostText, but opens the image editor.
     */
    fun openPostImage() {
        val intent = Intent(this, EditTopicImgActivity::class.java)
        intent.putExtra("POST_ENTRY", 0)
        intent.putExtra("RELATED_TYPE", 1)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * Called from the image browser's long press; only choice 1 acts, asking for storage write
     * permission first.
     */
    fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView) {
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(position: Int) {
                when (position) {
                    1 -> AndPermission.with(this@MyTopicListActivity)
                        .runtime()
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .onGranted(object : Action<List<String>> {
                            override fun onAction(permissions: List<String>?) {
                                // Once permission is granted, amIVip receives the image view, and
                                // the success dialog is shown from its callback, on the browser
                                // activity.
                                amIVip(this@MyTopicListActivity, imageView) {
                                    MStatusDialog(activity)
                                        .show(
                                            "保存成功",
                                            activity.resources.getDrawable(
                                                R.drawable.icon_save_success
                                            )
                                        )
                                }
                            }

                        })
                        .start()
                }
            }
        }).show(activity.supportFragmentManager, "")
    }
}
