/*
 * Shows a fan's profile page: a header with background, avatar, name and synopsis, a follow
 * toggle, a horizontal row of followed stars' pictures, a row of the fan's chat groups, and three
 * tabs of fragments for topics, videos and news, all keyed by the FAN_ID extra. initData registers
 * observers on the view model and builds the adapters, and handleViews then sends the profile
 * request and wires up the views. When the profile arrives, the observer fills the header,
 * converts the star list off the main thread and, if group chat is enabled, uses the MIMC user
 * manager to query the fan's groups, whose reply comes back through mOnHandleMIMCMsgListener.
 * Follow and unfollow replies update mIsFollowed, restyle the button and broadcast the change
 * locally.
 */
package com.caldalix.eentertainment.ui

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.cpoopc.scrollablelayoutlib.ScrollableLayout
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanGroup
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.adapter.FanGroupForFanDetailAdapter
import com.caldalix.eentertainment.data.adapter.StarForFanDetailAdapter
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetUserInfoHomePageResponse
import com.caldalix.eentertainment.data.net.GetUserInfoHomePageStarModel
import com.caldalix.eentertainment.data.net.QueryGroupsModel
import com.caldalix.eentertainment.data.net.QueryGroupsResponse
import com.caldalix.eentertainment.data.viewmodel.FanDetailActivityViewModel
import com.caldalix.eentertainment.mimc.common.SimpleMIMCMsgListener
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.activity.TabBaseActivity
import com.caldalix.eentertainment.ui.common.view.MyAvatar
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BACKGROUND
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.google.gson.Gson
import com.xiaomi.mimc.common.MIMCConstant
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

/**
 * Implements TabBaseActivity's hooks for colors, indicator width, text size, titles and fragments,
 * views, page changes and data, and handles its own clicks through onClick.
 */
class FanDetailActivity : TabBaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Intent extra key for the profile's user id; also used as the argument key for each tab
         * fragment.
         */
        const val FAN_ID = "FAN_ID"
        private const val TAG = "FanDetail"
    }

    /**
     * Signed-in user's id, read from the PK_USER_ID preference; it is 0 when none is stored.
     */
    private var mUserId = 0
    /**
     * Id of the profile being shown, taken from the FAN_ID extra; it is 0 if the extra is absent.
     */
    private var mFanId = 0
    /**
     * Current follow state. It is set from the profile reply and changed only by successful follow
     * or unfollow replies, and it decides which request a tap on txtFollow sends.
     */
    private var mIsFollowed = false
    /**
     * True when the profile's isShowGroupChat flag equals 1; loginXiaomi reads it to decide
     * whether to show the group row and query groups.
     */
    private var mIsShowGroupChat = false
    private lateinit var mViewModel : FanDetailActivityViewModel
    /**
     * Kept from the profile reply for the chat screen and the avatar viewer; empty until the
     * profile arrives.
     */
    private var mFanName = ""
    private var mFanAvatar = ""

    /**
     * Text colors for the followed and unfollowed button styles, each parsed once on first use.
     */
    private val mFollowedTextColor by lazy { Color.parseColor("#ffffff") }
    private val mUnfollowedTextColor by lazy { Color.parseColor("#080a30") }

    private lateinit var mStarAdapter : StarForFanDetailAdapter
    /**
     * Backing list for mStarAdapter; it is cleared and refilled in place so the adapter keeps the
     * same list instance.
     */
    val mStarList = arrayListOf<Star>()

    private lateinit var mGroupAdapter : FanGroupForFanDetailAdapter
    /**
     * Backing list for mGroupAdapter, refilled in place from the group query reply and handed to
     * MyChatGroupListActivity as an extra.
     */
    val mGroupList = arrayListOf<FanGroup>()

    private val mImageEngine: GlideImageEngine by lazy { GlideImageEngine() }

    override fun getMLayoutResId() = R.layout.activity_fan_detail


    /**
     * Returns true and refreshes mUserId when a positive PK_USER_ID is stored; otherwise it opens
     * LoginActivity with a slide-up transition and returns false.
     */
    fun isLogin(): Boolean {
        val shared = PreferenceManager.getDefaultSharedPreferences(this)
        return if(shared.getInt("PK_USER_ID", 0) > 0 ) {
            LogUtil.w(TAG, "1111111111111111111111111")
            mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
            true
        } else {
            LogUtil.w(TAG, "2222222222222222222222222")
            startActivity(Intent(this, LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
            false
        }
    }

    override fun initColors() {

        mNormalColor = "#070b34"
        mSelectedColor = "#070b34"
    }

    override fun setIndicatorWidth() {
        mIndicatorWidth = 15.0
    }

    override fun setTextSize() {
        mTextSize = 14F
    }

    override fun initTitleAndFragmentList() {

        // Read here, before the fragments are built, because each fragment receives the id in its
        // arguments; handleViews also uses it.
        mFanId = intent.getIntExtra(FAN_ID, 0)
        // The titles match the three fragments added below, index by index.
        mTitleList.addAll(listOf("话题","视频","资讯"))

        mFragmentList.add(FanTopicFragment().apply {
            arguments = Bundle().apply {
                putInt(FAN_ID, mFanId)
            }
        })
        mFragmentList.add(FanVideoFragment().apply {
            arguments = Bundle().apply {
                putInt(FAN_ID, mFanId)
            }
        })
        mFragmentList.add(FanNewsFragment().apply {
            arguments = Bundle().apply {
                putInt(FAN_ID, mFanId)
            }
        })
    }

    /**
     * Depends on initData having run first, because mViewModel and both adapters are lateinit and
     * would throw if read before being set.
     */
    override fun handleViews() {

        //绑定第一个Fragment（默认）
        findViewById<ScrollableLayout>(R.id.scrollable_layout).helper.setCurrentScrollableContainer(mFragmentList[0] as ScrollableHelper.ScrollableContainer)

        // Sends the profile request with the real ids; the reply reaches the observer registered
        // in initData.
        mViewModel.getFanDetail(true, mFanId, mUserId)


        // Both rows scroll horizontally.
        findViewById<RecyclerView>(R.id.recyclerViewFan).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewFan).adapter = mStarAdapter

        findViewById<RecyclerView>(R.id.recyclerViewGroupChat).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewGroupChat).adapter = mGroupAdapter


        // The message button is hidden on the user's own profile, where the fan id equals the user
        // id.
        findViewById<ImageButton>(R.id.imgBtnMsg).visibility = if(mFanId == mUserId) View.GONE else View.VISIBLE


        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFollow).setOnClickListener(this)
        findViewById<ImageButton>(R.id.imgBtnMsg).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFanCount).setOnClickListener(this)
        findViewById<TextView>(R.id.txtGroupChatCount).setOnClickListener(this)
        findViewById<MyAvatar>(R.id.imgAvatar).setOnClickListener(this)
    }

    /**
     * Keeps the ScrollableLayout bound to the visible tab's fragment so scrolling hands off to
     * that fragment. Every fragment in mFragmentList must implement ScrollableContainer, or the
     * cast throws.
     */
    override fun pageChange(position: Int) {

        findViewById<ScrollableLayout>(R.id.scrollable_layout).helper.setCurrentScrollableContainer(mFragmentList[position] as ScrollableHelper.ScrollableContainer)

    }

    /**
     * Reads the user id, then registers observers on the three view-model streams before any
     * request is made, so replies triggered later by handleViews and onClick are received. These
     * calls pass false with zero ids and use only the returned observable.
     */
    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(FanDetailActivityViewModel::class.java)
        mViewModel.getFanDetail(false, 0,0).observe(
            this,
            object :Observer<GetUserInfoHomePageResponse> {
                override fun onChanged(t: GetUserInfoHomePageResponse?) {
                    // A null reply, an unsuccessful one or one without data is ignored, and the
                    // page stays as it was.
                    t?.let {
                        if(it.success) {
                            it.data?.let {
                                Glide.with(this@FanDetailActivity)
                                    .load(it.backgroundUrl)
                                    .apply(GLIDE_OPTIONS_BACKGROUND)
                                    .into(findViewById<ImageView>(R.id.imgMain))

                                displayRoleImage(it.mark)

                                // A null name or avatar becomes an empty string, so the chat
                                // intent and the image browser later get a non-null value.
                                mFanName = it.userName ?: ""
                                mFanAvatar = it.userUrl ?: ""
                                findViewById<MyAvatar>(R.id.imgAvatar).setAvatar(it.userUrl ?: "")
                                findViewById<TextView>(R.id.txtName).text = it.userName
                                findViewById<TextView>(R.id.txtCompanyName).text = it.synopsis

                                mIsFollowed = it.isFollowUser
                                displayByFollow()

                                // The star count is placed inside the label; for example,
                                // starCount 3 puts 3 into the text.
                                findViewById<TextView>(R.id.txtFanCount).text = "关注${it.starCount}位明星"
                                // INVISIBLE rather than GONE keeps the row's space in the layout
                                // while it is hidden.
                                findViewById<RecyclerView>(R.id.recyclerViewFan).visibility = if(it.isShowFollowStars == 1) View.VISIBLE else View.INVISIBLE

                                // Must be set before the loginXiaomi call that follows, which
                                // branches on it.
                                mIsShowGroupChat = it.isShowGroupChat == 1

                                //登录小米服务器
                                loginXiaomi()

                                // Star models are mapped to Star items on a background thread.
                                // Null entries are skipped and a null picUrl becomes empty.
                                // onPostExecute runs on the main thread, where the shared list and
                                // the adapter are updated.
                                it.followStars?.let {

                                   object :AsyncTask<List<GetUserInfoHomePageStarModel>, Void, List<Star>>() {
                                        override fun doInBackground(vararg params: List<GetUserInfoHomePageStarModel>?): List<Star> {
                                            val result = arrayListOf<Star>()
                                            params[0]?.let {
                                                it.forEach {
                                                    it?.let {
                                                        result.add(Star(0, it.picUrl ?: "", false, "", true))
                                                    }
                                                }
                                            }
                                            return result
                                        }

                                        override fun onPostExecute(result: List<Star>?) {
                                            result?.let {
                                                //refresh data//刷新数据
                                                mStarList.clear()
                                                mStarList.addAll(result)
                                                mStarAdapter.notifyDataSetChanged()
                                            }
                                        }
                                    }.execute(it)
                                }
                            }
                        }
                    }
                }
            }
        )

        //关注
        mViewModel.followStar(false, 0, 0).observe(this,
            object : Observer<BaseResponse> {
                override fun onChanged(t: BaseResponse?) {
                    // The loading indicator is stopped whatever the result, including a null
                    // reply.
                    LatteLoader.stopLoading()
                    t?.let {
                        showToast(this@FanDetailActivity, it.msg ?: "")

                        // The state changes only on success; on failure the toast shows the server
                        // message and the button keeps its style.
                        if(it.success) {
                            mIsFollowed = true
                            displayByFollow()

                            // Tells other local receivers that this fan is now followed, passing
                            // the fan id and the new flag.
                            Intent().run {
                                action = "com.caldalix.eentertainment.ON_FOLLOW_FAN"
                                putExtra("IK_FAN_ID", mFanId)
                                putExtra("IK_FAN_IS_FOLLOWED", true)
                                LocalBroadcastManager.getInstance(this@FanDetailActivity).sendBroadcast(this)
                            }
                        }
                    }
                }
            }
        )

        //取消关注
        mViewModel.unfollowStar(false, 0, 0).observe(this,
            object : Observer<BaseResponse> {
                override fun onChanged(t: BaseResponse?) {
                    // The loading indicator is stopped even when the reply is null.
                    LatteLoader.stopLoading()
                    t?.let {
                        showToast(this@FanDetailActivity, it.msg ?: "")

                        if(it.success) {
                            mIsFollowed = false
                            displayByFollow()

                            // Mirrors the follow broadcast with the unfollow action and a false
                            // flag.
                            Intent().run {
                                action = "com.caldalix.eentertainment.ON_UNFOLLOW_FAN"
                                putExtra("IK_FAN_ID", mFanId)
                                putExtra("IK_FAN_IS_FOLLOWED", false)
                                LocalBroadcastManager.getInstance(this@FanDetailActivity).sendBroadcast(this)
                            }
                        }
                    }
                }
            }
        )


        // Tapping a star item opens the same list as tapping txtFanCount.
        mStarAdapter = StarForFanDetailAdapter(mStarList) {
            startActivity(Intent(this, StarFollowedByFanListActivity::class.java).apply { putExtra("FAN_USER_ID", mFanId) })
        }

        // Tapping a group item opens the group list screen with the current groups.
        mGroupAdapter = FanGroupForFanDetailAdapter(mGroupList) {
            goToMyChatGroupListActivity()
        }
    }

    /**
     * Runs after each profile reply. With group chat enabled, it shows the group row, installs
     * mOnHandleMIMCMsgListener, and either queries groups at once when the MIMC user for the fan
     * id is online or logs that user in, after which the ONLINE status callback runs the query.
     * Otherwise the row and the count are hidden.
     */
    @SuppressLint("StaticFieldLeak")
    fun loginXiaomi() {
        if(mIsShowGroupChat) {

            findViewById<RecyclerView>(R.id.recyclerViewGroupChat).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtGroupChatCount).visibility = View.VISIBLE

            // The listener is installed before login so that the status change and the query reply
            // reach it.
            UserManager.getInstance()?.setHandleMIMCMsgListener(mOnHandleMIMCMsgListener)

            if(UserManager.getInstance()?.newUser(mFanId.toString())?.isOnline == true) {
                LogUtil.w(TAG, "loginXiaomi isOnline")
                queryGroups()
            } else {

                UserManager.getInstance()?.newUser(mFanId.toString())?.login()

            }

        } else {

            findViewById<RecyclerView>(R.id.recyclerViewGroupChat).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txtGroupChatCount).visibility = View.INVISIBLE
        }
    }



    //获取群列表
    fun queryGroups() {

        // The call returns nothing here; the result arrives in onHandleQueryGroupsOfAccount.
        UserManager.getInstance()?.queryGroupsOfAccount()
    }


    /**
     * Applies the followed style (dark background, white text) or the unfollowed style (bordered
     * background, dark text, follow string) to txtFollow, based on mIsFollowed.
     */
    fun displayByFollow() {
        if(mIsFollowed) {
            findViewById<TextView>(R.id.txtFollow).setBackgroundResource(R.drawable.bg_darkblue_radius)
            findViewById<TextView>(R.id.txtFollow).setTextColor(mFollowedTextColor)
            findViewById<TextView>(R.id.txtFollow).text = "已关注"
        } else {
            findViewById<TextView>(R.id.txtFollow).setBackgroundResource(R.drawable.bg_white_darkblue_border_radius)
            findViewById<TextView>(R.id.txtFollow).setTextColor(mUnfollowedTextColor)
            findViewById<TextView>(R.id.txtFollow).setText(R.string.follow)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.imgBtnBack -> finish()


            R.id.imgBtnMsg -> {

                startActivity( Intent(this, SingleChatActivity::class.java).apply {
                    putExtra("FRIEND_ID", mFanId)
                    putExtra("FRIEND_NICKNAME", mFanName)
                    putExtra("FRIEND_AVATAR", mFanAvatar)
                } )
            }

            R.id.txtFanCount -> {
                startActivity(Intent(this, StarFollowedByFanListActivity::class.java).apply { putExtra("FAN_USER_ID", mFanId) })
            }

            R.id.txtGroupChatCount -> {
                goToMyChatGroupListActivity()

            }

            // Sends the request opposite to the current state; the button updates only when the
            // observed reply reports success.
            R.id.txtFollow -> {
                if(mIsFollowed) {
                    mViewModel.unfollowStar(true, mFanId, mUserId)
                } else {
                    mViewModel.followStar(true, mFanId, mUserId)
                }
            }
            // Opens the avatar full screen in portrait. There is a single image, so the indicator
            // is hidden, and a long press offers saving.
            R.id.imgAvatar -> {
                MNImageBrowser.with(this)
                    .setIndicatorHide(true)
                    .setCurrentPosition(0)
                    .setImageEngine(mImageEngine)
                    .setImageUrl(mFanAvatar)
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setOnLongClickListener(object : OnLongClickListener {
                        override fun onLongClick(activity: FragmentActivity, view: ImageView, position: Int, url: String) {
                            showSaveImageDialog(activity, view)
                        }
                    })
                    .show(findViewById<MyAvatar>(R.id.imgAvatar))
            }
        }
    }

    /**
     * Passes the current groups to the group list screen as a parcelable list extra.
     */
    private fun goToMyChatGroupListActivity() {
        startActivity(Intent(this, MyChatGroupListActivity::class.java).apply {
            putParcelableArrayListExtra("GROUP_LIST", (mGroupList as ArrayList<FanGroup>) as java.util.ArrayList<out Parcelable>?)
        } )
    }

    private val mOnHandleMIMCMsgListener = object : SimpleMIMCMsgListener() {

        // A null status is ignored. Reaching ONLINE triggers the group query, and any other status
        // is only logged.
        override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {
            if (status == null) {
                return
            }
            if (status == MIMCConstant.OnlineStatus.ONLINE) {
                LogUtil.w(TAG, "用户上线了")
                queryGroups()
            } else {
                LogUtil.w(TAG, "用户下线了")
            }
        }

        // Parses the JSON reply and, when its code is 200, converts it to FanGroup items on a
        // background thread, then replaces mGroupList and updates the count text. A failed, null
        // or non-200 reply leaves the list unchanged. The parsing is posted with runOnUiThread
        // before it touches views or starts the task.
        override fun onHandleQueryGroupsOfAccount(json: String?, isSuccess: Boolean) {
            LogUtil.w(TAG, "isSuccess=" + isSuccess + ", json=" + json)

            runOnUiThread {
                if (isSuccess && json != null) {
                    Gson().fromJson<QueryGroupsResponse>(json, QueryGroupsResponse::class.java)?.let {
                        if(it.code == 200) {

                            object: AsyncTask<List<QueryGroupsModel>, Void, List<FanGroup>>() {
                                override fun doInBackground(vararg params: List<QueryGroupsModel>?): List<FanGroup> {

                                    return arrayListOf<FanGroup>().apply {
                                        params[0]?.forEach {
                                            it?.let {
                                                // A null topicId becomes 0. One that does not parse
                                                // as a long, such as "abc", is caught and also
                                                // becomes 0, while "12345" becomes 12345.
                                                add(FanGroup("", it.topicName ?: "", try{ it.topicId?.toLong() ?: 0 } catch (e: NumberFormatException) { e.printStackTrace(); 0 }  ))
                                            }
                                        }
                                    }
                                }

                                override fun onPostExecute(result: List<FanGroup>?) {
                                    result?.let {
                                        //refresh data//刷新数据
                                        mGroupList.clear()
                                        mGroupList.addAll(it)
                                        mGroupAdapter.notifyDataSetChanged()

                                        // The group count is placed inside the label; for example,
                                        // 3 groups puts 3 into the text.
                                        findViewById<TextView>(R.id.txtGroupChatCount).text = "关注${mGroupList.size}个群聊"
                                    }
                                }
                            }.execute(it.data)
                        }
                    }
                }
            }

            // The fan's MIMC user is logged out after every query reply, whether or not it
            // succeeded.
            runOnUiThread {
                UserManager.getInstance()?.newUser(mFanId.toString())?.logout()
            }
        }
    }

    //会员标志
    fun displayRoleImage(mark: Int) {
        // Only marks 2 and 5 change the avatar's role, to 3 and 2 respectively; 1, 4 and any other
        // value leave it unchanged.
        when (mark) {
            1 -> { }

            2->
                findViewById<MyAvatar>(R.id.imgAvatar).resetRole(3)

            4 -> {
            }

            5 ->
                findViewById<MyAvatar>(R.id.imgAvatar).resetRole(2)
        }
    }

    /**
     * 长按图片弹框
     */
    private fun showSaveImageDialog(
        activity: FragmentActivity,
        imageView: ImageView
    ) {
        // Only item position 1 acts. It requests permission to write external storage and, once
        // that is granted, passes the image view to amIVip with a callback that shows the saved
        // status dialog. Other positions do nothing, and a denial has no handler.
        DownloadImageDialog(object :DownloadImageDialog.OnItemClickListener {
            override fun onClick(position: Int) {
                when (position) {
                    1 -> {
                        AndPermission.with(this@FanDetailActivity)
                            .runtime()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(object : Action<List<String>> {
                                override fun onAction(permissions: List<String>) {
                                    amIVip(this@FanDetailActivity, imageView) {
                                        MStatusDialog(activity)
                                            .show("保存成功", activity.resources.getDrawable(R.drawable.icon_save_success))
                                    }
                                }
                            })
                            .start()
                    }
                    else -> {

                    }
                }
            }

        }).show(activity.supportFragmentManager, "")
    }

}
