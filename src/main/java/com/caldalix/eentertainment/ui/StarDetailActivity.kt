/*
 * Shows one star's detail page: a header with background, avatar, name, follow and sign-in buttons
 * and a strip of top fans, above four tabbed fragments that all receive the star id from the
 * launching intent. initData creates the adapter and the StarDetailActivityViewModel and attaches
 * one observer per request type; handleViews then binds views, routes clicks to onClick and fires
 * the first star-detail request. onClick checks login through isLogin, shows the loader and starts
 * requests, and the matching observers stop the loader, toast the server message and update shared
 * state such as mIsFollowed, mIsCheck and mCoinsIHave before redrawing. Popups for posting and
 * topic sorting, the donate dialog and the avatar image browser are all opened from the same click
 * handler.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.cpoopc.scrollablelayoutlib.ScrollableLayout
import com.github.mmin18.widget.RealtimeBlurView
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Fan
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.adapter.FanForStarDetailAdapter
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.CanOrNotCreateGroupResponse
import com.caldalix.eentertainment.data.net.CreateChatGroupForStationResponse
import com.caldalix.eentertainment.data.net.GetStarFanModel
import com.caldalix.eentertainment.data.net.GetStarModel
import com.caldalix.eentertainment.data.net.GetStarResponse
import com.caldalix.eentertainment.data.viewmodel.StarDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.TabBaseActivity
import com.caldalix.eentertainment.ui.common.view.MyAvatar
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BACKGROUND
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.yanzhenjie.permission.AndPermission

class StarDetailActivity : TabBaseActivity(),View.OnClickListener{

    /**
     * The adapter holds this same list object, so displayFan clears and refills it in place rather
     * than replacing it.
     */
    private val mFanList = ArrayList<Fan>()
    private lateinit var mAdapter:FanForStarDetailAdapter

    /**
     * Created on first use by the avatar image browser in onClick.
     */
    private val mImageEngine by lazy { GlideImageEngine() }


    private lateinit var mTextOrImg:ConstraintLayout//点击图标后背景层
    private lateinit var mFabBack: FloatingActionButton
    private lateinit var mFabImg: FloatingActionButton
    private lateinit var mFabText: FloatingActionButton

    /**
     * Dropdown offering text or image posts; toggled by fabChat and closed whenever the sort
     * dropdown is toggled, so only one of the two is open at a time.
     */
    private lateinit var mCommonTextOrImg2: LinearLayout
    private lateinit var mTxtPostText: TextView
    private lateinit var mTxtPostImage: TextView

    /**
     * Sort dropdown for the topic tab; mCommonTopicSort toggles it and is itself visible only on
     * tab index 2, see pageChange.
     */
    private lateinit var mCommonTopicSort2: CardView
    private lateinit var mTxtSortTime: TextView
    private lateinit var mTxtSortHot: TextView
    private lateinit var mCommonTopicSort: TextView


    /**
     * Star id from the STAR_ID extra, read in initTitleAndFragmentList; 0 when the extra is
     * absent.
     */
    internal var mStarId=0
    /**
     * Logged-in user id from the PK_USER_ID preference; a value above 0 is what isLogin treats as
     * logged in.
     */
    internal var mUserId=0
    /**
     * Follow state from the star detail, flipped by the follow and unfollow observers; decides
     * both the txtFollow look and which of the two requests a tap sends.
     */
    internal var mIsFollowed=false
    /**
     * Sign-in state; once true, tapping txtSignIn sends no further request.
     */
    private var mIsCheck=false

    /**
     * Assigned at the end of initData; handleViews and onClick use it, so initData has to run
     * before them or lateinit access throws UninitializedPropertyAccessException.
     */
    internal lateinit var mViewModel: StarDetailActivityViewModel

    /**
     * Returns true and refreshes mUserId when PK_USER_ID is positive; otherwise opens
     * LoginActivity with a slide-up transition and returns false, which is why each login-gated
     * click handler returns right after a false result.
     */
    fun isLogin():Boolean{
        var result=false
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID",0)>0){
            LogUtil.w(TAG,"1111111111111111111111111")
            mUserId=PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID",0)
            result=true
        }else{
            LogUtil.w(TAG,"2222222222222222222222222")
            startActivity(Intent(this,LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast,R.anim.stay_still)
            result=false
        }
        return result
    }

    override fun getMLayoutResId()= R.layout.activity_star_detail

    /**
     * Normal and selected tab colors are set to the same value.
     */
    override fun initColors() {
        mNormalColor = "#070b34"
        mSelectedColor = "#070b34"
    }

    override fun setIndicatorWidth() {
        mIndicatorWidth = 15.0
    }

    override fun setTextSize() {
        mTextSize = 14.0f
    }

    /**
     * Fragment order here fixes the indexes used elsewhere: 2 is cast to StarTopicFragment for
     * sorting, 3 to StarFanGroupFragment in refreshGroupList, and the last index enables btnAdd.
     * Each fragment gets the star id under the STAR_ID key.
     */
    override fun initTitleAndFragmentList() {
        mStarId=intent.getIntExtra(STAR_ID,0)
        mTitleList.addAll(listOf("资讯","视频","话题","粉丝群"))
        mFragmentList.add(StarNewsFragment().apply { arguments=Bundle().apply { putInt(STAR_ID,mStarId) } })
        mFragmentList.add(StarVideoFragment().apply { arguments=Bundle().apply { putInt(STAR_ID,mStarId) } })
        mFragmentList.add(StarTopicFragment().apply {
            arguments=Bundle().apply { putInt(STAR_ID,mStarId) }
        })
        mFragmentList.add(StarFanGroupFragment().apply { arguments=Bundle().apply { putInt(STAR_ID,mStarId) } })
    }

    /**
     * Uses mAdapter and mViewModel, which initData sets up, and starts the initial star-detail
     * load with the current user and star ids; the getStarDetail observer registered in initData
     * then fills the header.
     */
    override fun handleViews() {
        mTextOrImg=findViewById(R.id.textOrImg)

        //弹出的背景层和右下角的弹出按钮
        mFabBack=findViewById(R.id.fabBack)
        mFabImg=findViewById(R.id.fabImg)
        mFabText=findViewById(R.id.fabText)

        //下拉的发布文字和发布图片弹出框
        mCommonTextOrImg2=findViewById(R.id.commonTextOrImg2)
        mTxtPostText=findViewById(R.id.txtPostText)
        mTxtPostImage=findViewById(R.id.txtPostImage)


        //下拉的时间和热门弹出框
        mCommonTopicSort2=findViewById(R.id.commonTopicSort2)
        mTxtSortTime=findViewById(R.id.txtSortTime)
        mTxtSortHot=findViewById(R.id.txtSortHot)
        mCommonTopicSort=findViewById(R.id.commonTopicSort)

        val layout=findViewById<ScrollableLayout>(R.id.scrollable_layout)
        val helper = layout.helper
        // The header scroll is coupled to the first tab at start and pageChange switches it; every
        // fragment in mFragmentList has to implement ScrollableHelper.ScrollableContainer or this
        // cast throws ClassCastException.
        helper.setCurrentScrollableContainer(mFragmentList[0] as ScrollableHelper.ScrollableContainer)

        // Top fans are shown as a horizontal strip.
        findViewById<RecyclerView>(R.id.recyclerViewFan).layoutManager=LinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.recyclerViewFan).adapter=mAdapter

        mViewModel.getStarDetail(true,mUserId,mStarId)

        //按钮监听
        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabGift).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFanCount).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFollow).setOnClickListener(this)
        findViewById<TextView>(R.id.txtSignIn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabChat).setOnClickListener(this)
        findViewById<RealtimeBlurView>(R.id.blurView).setOnClickListener(this)
        mFabBack.setOnClickListener(this)
        mFabImg.setOnClickListener(this)
        mFabText.setOnClickListener(this)
        findViewById<Button>(R.id.btnAdd).setOnClickListener(this)
        mTxtPostText.setOnClickListener(this)
        mTxtPostImage.setOnClickListener(this)
        mTxtSortTime.setOnClickListener(this)
        mTxtSortHot.setOnClickListener(this)
        mCommonTopicSort.setOnClickListener(this)
        findViewById<MyAvatar>(R.id.imgAvatar).setOnClickListener(this)

        findViewById<TextView>(R.id.txtDetail).setOnClickListener(this)


    }

    /**
     * Text colors for the active (followed or signed-in) and inactive states, shared by
     * displayByFollow and displayByCheck.
     */
    private val mFollowedTextColor by lazy { Color.parseColor("#ffffff") }
    private val mUnfollowedTextColor by lazy { Color.parseColor("#080a30") }

    companion object {
        private const val TAG="StarDetail"

        const val STAR_ID="STAR_ID"

        /**
         * Extra key read in onNewIntent; value 1 means a fan group was dismissed and the group tab
         * needs reloading.
         */
        const val NEW_INTENT_ACTION="NEW_INTENT_ACTION"
        const val NEW_INTENT_ACTION_GROUP_DISMISSED=1
        private const val DONATE_DIALOG_TAG="DONATE_DIALOG_TAG"
        private const val TEXT_OR_IMG_DIALOG_TAG="TEXT_OR_IMG_DIALOG_TAG"
    }

    /**
     * Observers are registered once here. The calls with false and zero ids are made only to get
     * each LiveData to observe; onClick and handleViews later call the same methods with true and
     * real ids. The observer lambdas capture the local mViewModel, which is assigned to the field
     * at the end.
     */
    override fun initData() {

        mUserId=PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID",0)

        // A tap on the fan adapter opens the fan ranking list, the same as tapping txtFanCount.
        mAdapter= FanForStarDetailAdapter(mFanList){goToFanRankingList()}
        val mViewModel= ViewModelProviders.of(this).get(StarDetailActivityViewModel::class.java)


        // On a successful donation the local balance drops by the amount recorded in
        // mDonateDialog's callback, e.g. 100 held and 30 donated leaves 70, and a local broadcast
        // carries the star id as IK_DONATEE_ID.
        mViewModel.donate(false,0,0,0).observe(this,
            Observer<BaseResponse> { response ->
                LatteLoader.stopLoading()
                if (response!=null){
                    showToast(this, response.msg?:"")

                    if (response.success){
                        mCoinsIHave=mCoinsIHave-mCoinsIDonate
                        val intent=Intent("com.caldalix.eentertainment.ON_DONATE_SUCCESS")
                        intent.putExtra("IK_DONATEE_ID",mStarId)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }
                }
            })

        // Reached after fabGift found no cached coins; a null result becomes 0, and the donate
        // dialog opens with that balance either way.
        mViewModel.getCoin(false,0).observe(this,Observer<Int?> {coins->
            LatteLoader.stopLoading()
            mCoinsIHave=coins?:0
            showDonateDialog()
        })

        // Fills the header and caches the star's user id, name and avatar used later by follow
        // requests, posting and the image browser; a failed or empty response leaves the page
        // unchanged.
        mViewModel.getStarDetail(false,0,0).observe(this,
            Observer<GetStarResponse> {response->
                if (response!=null){
                    if (response.success){
                        val detail=response.data
                        if (detail!=null){
                            Glide.with(this).load(detail.backgroundUrl).apply(GLIDE_OPTIONS_BACKGROUND).into(findViewById<ImageView>(R.id.imgMain))

                            mStarUserId=detail.userId
                            mStarName=detail.starName?:""
                            mStarAvatar = detail.picUrl?:""
                            findViewById<MyAvatar>(R.id.imgAvatar).setAvatar(detail.picUrl?:"")
                            findViewById<TextView>(R.id.txtName).text=detail.starName
                            mIsFollowed=detail.isFollowStar
                            displayByFollow()
                            mIsCheck=detail.isCheckIn
                            displayByCheck()
                            displayFan(detail)
                        }
                    }

                }

            })

        // After a successful follow the button flips, fan data is reloaded through getFan, and
        // ON_FOLLOW_STAR is broadcast only when the PK_IS_SHOW_STARS preference is true.
        mViewModel.followStar(false,0,0).observe(this,
            Observer<BaseResponse> { response ->
                LatteLoader.stopLoading()
                if (response!=null){
                    showToast(this,response.msg?:"")
                    if (response.success){
                        mIsFollowed=true

                        displayByFollow()
                        mViewModel.getFan(true,mUserId,mStarId)
                        val isShowStars = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PK_IS_SHOW_STARS", false)
                        if (isShowStars){
                            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_FOLLOW_STAR"))
                        }
                    }

                }

            })

        // Mirror of the follow observer: state goes back to false and ON_UNFOLLOW_STAR is
        // broadcast under the same preference.
        mViewModel.unfollowStar(false,0,0).observe(this,
            Observer<BaseResponse> { response ->
                LatteLoader.stopLoading()
                if (response!=null){
                    showToast(this,response.msg?:"")
                    if (response.success){
                        mIsFollowed=false

                        displayByFollow()
                        mViewModel.getFan(true,mUserId,mStarId)
                        val isShowStars = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PK_IS_SHOW_STARS", false)
                        if (isShowStars){
                            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_UNFOLLOW_STAR"))
                        }
                    }

                }

            })

        mViewModel.signIn(false,0,0).observe(this,
            Observer<BaseResponse> { response ->
                LatteLoader.stopLoading()
                if (response!=null){
                    showToast(this,response.msg?:"")
                    if (response.success){
                        mIsCheck=true

                        displayByCheck()
                    }

                }

            })

        // Two-step group creation: this observer stops the loader shown by btnAdd and, when
        // creation is allowed, shows it again and sends createGroup, whose observer below stops
        // it. Both refusal branches show the server message.
        mViewModel.isAbleCreateGroup(false,0,0).observe(this,
            Observer<CanOrNotCreateGroupResponse> { response ->
                LatteLoader.stopLoading()
                if (response!=null){
                    if (response.success){
                        if (response.canCreate){
                            LatteLoader.showLoading(this)
                            LogUtil.w(TAG,"mUserId=$mUserId")
                            LogUtil.w(TAG,"mStarId=$mStarId")
                            mViewModel.createGroup(true,mUserId,mStarId)
                        }else{
                            showToast(this,response.msg?:"")
                        }

                    }else{
                        showToast(this,response.msg?:"")
                    }

                }
            })

        // On success the group tab is reloaded and the new group chat opens.
        mViewModel.createGroup(false,0,0).observe(this,
            Observer<CreateChatGroupForStationResponse> { response ->
                LatteLoader.stopLoading()
                if (response!=null){
                    showToast(this,response.msg?:"")
                    if (response.success){
                        refreshGroupList()
                        // topicId arrives as text; "12" gives 12L, while null or non-numeric text
                        // gives group id 0.
                        val groupId=try {
                            response.topicId?.toLong()?:0L
                        }catch (e:NumberFormatException){
                            e.printStackTrace()
                            0L
                        }
                        val toChat=Intent(this,GroupChatActivity::class.java)
                        toChat.putExtra("GROUP_ID",groupId)
                        toChat.putExtra("GROUP_NAME",response.topicName?:"")
                        startActivity(toChat)
                    }
                }
            })

        // Only redraws the fan count and top-fan strip; requested after follow changes.
        mViewModel.getFan(false,0,0).observe(this,
            Observer<GetStarModel> { response->
                if (response!=null){
                    displayFan(response)
                }
        })

        this.mViewModel = mViewModel
    }

    /**
     * The default of 1 equals NEW_INTENT_ACTION_GROUP_DISMISSED, so a new intent without the extra
     * also reloads the group list; a null intent gives null and matches nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val action=intent?.getIntExtra(NEW_INTENT_ACTION,1)
        when(action){
            NEW_INTENT_ACTION_GROUP_DISMISSED->refreshGroupList()
        }
    }

    /**
     * A count of 0 or less shows the no-fans text, while e.g. 25 puts 25 into the count text.
     * Called from both the star detail and the fan observers.
     */
    private fun displayFan(detail:GetStarModel){
        findViewById<TextView>(R.id.txtFanCount).text=
            if (detail.fanCount>0) "等${detail.fanCount}位粉丝" else "暂无粉丝"


        // A null fansRank leaves the current strip as it is.
        detail.fansRank?.let {
            @Suppress("StaticFieldLeak")
            object : AsyncTask<List<GetStarFanModel>,Void,List<Fan>>(){
                /**
                 * Runs off the main thread, turning each non-null rank entry into a Fan with id 0
                 * and its avatar URL, or an empty URL when that is null.
                 */
                override fun doInBackground(vararg params: List<GetStarFanModel>): List<Fan> {
                    val result=ArrayList<Fan>()
                    params[0]?.forEach {
                        if (it!=null){
                            result.add(Fan(0,it.userUrl?:""))
                        }
                    }
                    return result
                }

                /**
                 * Runs on the main thread, so the shared list can be changed and the adapter
                 * notified here.
                 */
                override fun onPostExecute(result: List<Fan>?) {
                    if (result!=null){
                        mFanList.clear()
                        mFanList.addAll(result)
                        mAdapter.notifyDataSetChanged()
                    }

                }
            }.execute(it)

        }

    }

    /**
     * The look follows mIsFollowed only; call this after every change to it.
     */
    internal fun displayByFollow(){
        if (mIsFollowed){
            findViewById<TextView>(R.id.txtFollow).setBackgroundResource(R.drawable.bg_darkblue_radius)
            findViewById<TextView>(R.id.txtFollow).setTextColor(mFollowedTextColor)
            findViewById<TextView>(R.id.txtFollow).text="已关注"
        }else{
            findViewById<TextView>(R.id.txtFollow).setBackgroundResource(R.drawable.bg_white_darkblue_border_radius)
            findViewById<TextView>(R.id.txtFollow).setTextColor(mUnfollowedTextColor)
            findViewById<TextView>(R.id.txtFollow).setText(R.string.follow)
        }
    }

    /**
     * Same two styles as displayByFollow, applied to the sign-in button from mIsCheck.
     */
    private fun displayByCheck(){
        if (mIsCheck){
            findViewById<TextView>(R.id.txtSignIn).setBackgroundResource(R.drawable.bg_darkblue_radius)
            findViewById<TextView>(R.id.txtSignIn).setTextColor(mFollowedTextColor)
            findViewById<TextView>(R.id.txtSignIn).text="已签到"
        }else{
            findViewById<TextView>(R.id.txtSignIn).setBackgroundResource(R.drawable.bg_white_darkblue_border_radius)
            findViewById<TextView>(R.id.txtSignIn).setTextColor(mUnfollowedTextColor)
            findViewById<TextView>(R.id.txtSignIn).setText(R.string.sign_in)
        }
    }

    /**
     * Keeps the header scroll tied to the visible tab, shows btnAdd only on the last tab (index 3
     * of 4), shows the sort toggle only on tab 2, and always closes the sort dropdown so it never
     * stays open over another tab.
     */
    override fun pageChange(position: Int) {
        val layout=findViewById<ScrollableLayout>(R.id.scrollable_layout)
        val helper = layout.helper
        helper.setCurrentScrollableContainer(mFragmentList[position] as ScrollableHelper.ScrollableContainer)

        findViewById<Button>(R.id.btnAdd).visibility=if (position==mFragmentList.size-1) View.VISIBLE else View.INVISIBLE

        mCommonTopicSort.visibility=if (position==2) View.VISIBLE else View.GONE
        mCommonTopicSort2.visibility= View.GONE

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.imgBtnBack->{finish()}
            // Uses the cached balance when positive; otherwise fetches coins and the getCoin
            // observer opens the dialog, e.g. a first tap with 0 cached only triggers the fetch.
            R.id.fabGift->{
                if (!isLogin())return
                if (mCoinsIHave>0){
                    showDonateDialog()
                }else{
                    LatteLoader.showLoading(this)
                    mViewModel.getCoin(true, mUserId)
                }

            }
            R.id.txtFanCount->{goToFanRankingList()}
            R.id.btnAdd->{
                if (!isLogin())return
                LatteLoader.showLoading(this)
                mViewModel.isAbleCreateGroup(true, mUserId, mStarId)
            }
            R.id.txtFollow->{
                if (!isLogin())return
                LatteLoader.showLoading(this)
                if (mIsFollowed){
                    // Follow requests pass the star's user id first and the viewer second, unlike
                    // the other requests here, which pass the viewer then the star id.
                    mViewModel.unfollowStar(true, mStarUserId, mUserId)
                }else{
                    mViewModel.followStar(true, mStarUserId, mUserId)
                }

            }
            R.id.txtSignIn->{
                if (!isLogin())return
                // When already signed in, nothing is sent and no loader is shown.
                if (!mIsCheck){
                    LatteLoader.showLoading(this)
                    mViewModel.signIn(true, mUserId, mStarId)
                }
            }

            R.id.fabChat->{//如果不是登录状态，自然会跳转登录，不会执行判断之后的逻辑
                if (!isLogin())return
                // Closing the sort dropdown first keeps at most one dropdown open.
                mCommonTopicSort2.visibility= View.GONE
                if (mCommonTextOrImg2.visibility == View.VISIBLE){
                    mCommonTextOrImg2.visibility= View.GONE
                }else{
                    mCommonTextOrImg2.visibility= View.VISIBLE
                }

            }
            R.id.fabBack->hideBlur()
            R.id.fabImg->{openPostImage(); hideBlur()}
            R.id.fabText->{openPostText(); hideBlur()}
            R.id.txtPostText->{
                mCommonTextOrImg2.visibility= View.GONE
                openPostText()
            }
            R.id.txtPostImage->{
                mCommonTextOrImg2.visibility= View.GONE
                openPostImage()
            }
            // Sort type 1 for the time option and 3 for the hot option; the topic fragment at
            // index 2 reloads with it.
            R.id.txtSortTime->{
                mCommonTopicSort2.visibility= View.GONE
                (mFragmentList[2] as StarTopicFragment).apply { mSortType = 1;refresh() }
            }
            R.id.txtSortHot->{
                mCommonTopicSort2.visibility= View.GONE
                (mFragmentList[2] as StarTopicFragment).apply { mSortType = 3;refresh() }
            }
            // Reverse of fabChat: closes the posting dropdown and toggles the sort one.
            R.id.commonTopicSort->{
                mCommonTextOrImg2.visibility= View.GONE
                if (mCommonTopicSort2.visibility == View.VISIBLE){
                    mCommonTopicSort2.visibility= View.GONE
                }else{
                    mCommonTopicSort2.visibility= View.VISIBLE
                }
            }
            // Opens a single-image browser on the cached avatar URL in portrait; a long press
            // offers saving through showSaveImageDialog.
            R.id.imgAvatar->{
                MNImageBrowser.with(this)
                        .setIndicatorHide(true)
                        .setCurrentPosition(0)
                        .setImageEngine(mImageEngine)
                        .setImageUrl(mStarAvatar)
                        .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                        .setOnLongClickListener(object : OnLongClickListener {
                            override fun onLongClick(activity: FragmentActivity?, view: ImageView?, position: Int, url: String?) {

                                    showSaveImageDialog(activity!!, view!!)

                            }
                        })
                        .show(findViewById<MyAvatar>(R.id.imgAvatar))

            }
            R.id.txtDetail->{
                startActivity(Intent(this,StarInfoActivity::class.java).apply { putExtra(STAR_ID,mStarId) })
            }
        }
    }

    /**
     * Reuses the one lazily built dialog, passing the current balance before each show.
     */
    private fun showDonateDialog(){
        val donate = mDonateDialog

        donate.coinsIHave = mCoinsIHave

        donate.show(supportFragmentManager, DONATE_DIALOG_TAG)
    }
    /**
     * The callback records the chosen amount in mCoinsIDonate before sending the donate request,
     * so the donate observer can subtract it on success.
     */
    private val mDonateDialog by lazy {
        DonateDialog.newInstance { coins -> mCoinsIDonate=coins
                LatteLoader.showLoading(this@StarDetailActivity)
                mViewModel.donate(true,mUserId,mStarId,coins)}
    }

    /**
     * Builds a dialog whose two actions open the text or image editor with the star id and
     * POST_ENTRY 1, unlike openPostText and openPostImage, which pass STAR_ID 0, POST_ENTRY 0 and
     * the star as MAIN_STAR.
     */
    private val mTextOrImgDialog by lazy {
        TextOrImgDialog.newInstance({
            val intent=Intent(this,EditTopicTextActivity::class.java)
            intent.putExtra("STAR_ID",mStarId)
            intent.putExtra("POST_ENTRY",1)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up_enter_fast,R.anim.stay_still)
        },{
            val intent=Intent(this,EditTopicImgActivity::class.java)
            intent.putExtra("STAR_ID",mStarId)
            intent.putExtra("POST_ENTRY",1)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up_enter_fast,R.anim.stay_still)
        })
    }


    internal var mCoinsIDonate=0//打赏时用到，记录此次打赏币数，以便打赏成功后更新界面
    private var mCoinsIHave=0//打赏时用到，打开打赏弹出框时，此数值用来显示剩余hash币数




    /**
     * Shared by txtFanCount and the fan adapter's tap callback; passes the star id under STAR_ID.
     */
    private fun goToFanRankingList(){
        val intent=Intent(this,FanRankingListActivity::class.java)
        intent.putExtra("STAR_ID",mStarId)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * While the blur overlay is visible, back only closes it instead of leaving the page.
     */
    override fun onBackPressed() {
        if (findViewById<RealtimeBlurView>(R.id.blurView).visibility==View.VISIBLE){
            hideBlur()
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Hides the overlay and restores btnAdd when the current page is the last tab, matching what
     * pageChange shows.
     */
    private fun hideBlur(){
        mTextOrImg.visibility=View.GONE
        findViewById<RealtimeBlurView>(R.id.blurView).visibility=View.GONE
        if (mViewPager.currentItem==mFragmentList.size-1){
            findViewById<Button>(R.id.btnAdd).visibility=View.VISIBLE
        }

    }

    /**
     * Filled by the star detail observer; used by follow requests, posting and the image browser.
     */
    private var mStarUserId =0
    private var mStarName = ""
    private var mStarAvatar = ""
    /**
     * Sends the star as a SelectTopicStar parcelable under MAIN_STAR, built from the cached id,
     * name and avatar, with RELATED_TYPE 1.
     */
    private fun openPostText(){
        val intent=Intent(this,EditTopicTextActivity::class.java)
        intent.putExtra("STAR_ID",0)
        intent.putExtra("POST_ENTRY",0)
        intent.putExtra("MAIN_STAR", SelectTopicStar(2, mStarId,
                mStarName,true, mStarAvatar) as Parcelable)
        intent.putExtra("RELATED_TYPE",1)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * Same extras as openPostText, sent to the image editor instead.
     */
    private fun openPostImage(){
        val intent=Intent(this,EditTopicImgActivity::class.java)
        intent.putExtra("STAR_ID",0)
        intent.putExtra("POST_ENTRY",0)
        intent.putExtra("MAIN_STAR", SelectTopicStar(2, mStarId,
                mStarName,true, mStarAvatar) as Parcelable)
        intent.putExtra("RELATED_TYPE",1)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * Index 3 has to stay the StarFanGroupFragment set up in initTitleAndFragmentList, or the cast
     * throws ClassCastException.
     */
    private fun refreshGroupList(){
        (mFragmentList[3] as StarFanGroupFragment).refresh()
    }

    /**
     * 显示保存图片弹出框
     */
    private fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView){
        // Only choice 1 acts: it requests the WRITE_EXTERNAL_STORAGE runtime permission through
        // AndPermission and, once granted, calls amIVip with the image view and shows a status
        // dialog from its callback; other choices are ignored.
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(choice: Int) {
                when(choice){
                    1->{

                        AndPermission.with(this@StarDetailActivity)
                                .runtime()
                                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                .onGranted { permissions ->
                                    amIVip(this@StarDetailActivity,imageView){
                                        MStatusDialog(activity).show("保存成功",activity.resources.getDrawable(R.drawable.icon_save_success))
                                    }
                                }
                                .start()

                    }
                }
            }
        })
                .show(activity.supportFragmentManager, "")
    }

}
