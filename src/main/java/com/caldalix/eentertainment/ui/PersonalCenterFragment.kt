package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PersonalInfo
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetApplicationResultResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.viewmodel.PersonalCenterFragmentViewModel
import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.eentertainment.mimc.common.SimpleMIMCMsgListener
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.view.MyAvatar
import com.caldalix.ui.showToast
import com.caldalix.ui.fragment.BaseFragment
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.util.LogUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.xiaomi.mimc.common.MIMCConstant

/**
 * Personal center screen. Login state is read from the PK_USER_ID preference each time it is
 * needed, and only an id above 0 counts as logged in. Data reaches the screen through view-model
 * observers, in-app broadcasts and the MIMC message listener.
 */
class PersonalCenterFragment : BaseFragment(), View.OnClickListener {

    companion object {
        private const val TAG = "PersonalCenter"
        // 我的活动图片高度占宽度的比
        private const val MY_ACTIVITY_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.20106524f

        const val PERSONAL_INFO = "PERSONAL_INFO"
    }

    // **************************************************************************
    // Overrides
    // **************************************************************************

    override fun getLayoutId() = R.layout.fragment_personal_center

    override fun initView() {
        // Each getter is called with false here and observed once. Refreshes, clicks and
        // broadcasts later call the same getters with true and a user id, and their results are
        // read only through these observers.
        mViewModel = ViewModelProviders.of(this).get(
                PersonalCenterFragmentViewModel::class.java)

        (mViewModel as PersonalCenterFragmentViewModel)
                .getApplicationResult(false)
                .observe(this, Observer {
                    // The loader shown by the txtWebmasterPrivilege click is stopped before the
                    // null check, so it is dismissed on null, failure and success alike.
                    LatteLoader.stopLoading()
                    it ?: return@Observer
                    if (it.success) {
                        // 请求成功，根据申请状态跳转
                        if (it.status == -1) {
                            // Status -1 opens the input form for a new application. Any other
                            // status goes to the result page with that status, and msg is passed
                            // as the denial reason (empty when msg is null).
                            val intent = Intent(mContext, WebmasterPrivilegeInputInfoActivity::class.java)
                            mContext.startActivity(intent)
                        } else {
                            val intent = Intent(mContext, CertifyResultActivity::class.java)
                            intent.putExtra("APPLICATION_STATE", it.status)
                            intent.putExtra("DENIAL_REASON", it.msg ?: "")
                            startActivity(intent)
                        }
                    } else {
                        showToast(mContext, it.msg ?: "")
                    }
                })

        (mViewModel as PersonalCenterFragmentViewModel)
                .getPersonalInfo(false)
                .observe(this, Observer {
                    // The refresh indicator is finished before any check, so a failed or null
                    // response still ends the pull-to-refresh.
                    mSrl.finishRefresh()

                    // Compared against true so that a null response and a null or false success
                    // are all treated as failure. The displayed data is then left unchanged.
                    if (true != it?.success) {
                        return@Observer
                    }

                    // When data is null the fields and preferences keep their previous values, but
                    // displayPersonalInfo below still runs.
                    it.data?.run {
                        mPersonalInfo.nickName = nickName ?: ""
                        // Only sex 1 maps to female; 0, 2 or any other value becomes male.
                        mPersonalInfo.gender =
                                if (sex == 1) PersonalInfo.Companion.Gender.FEMALE
                                else PersonalInfo.Companion.Gender.MALE
                        mPersonalInfo.birthday = birthDate ?: ""
                        mPersonalInfo.signaure = synopsis ?: ""
                        mPersonalInfo.avatar = userUrl.toString()
                        mPersonalInfo.isShowStars = isShowFollowStars == 1
                        mPersonalInfo.isShowGroupChat = isShowGroupChat == 1
                        mPersonalInfo.cellphone = telenumber ?: ""
                        mPersonalInfo.fanCount = followedCount
                        mPersonalInfo.followCount = attentionCount
                        mPersonalInfo.isVip = isVip
                        // mark values 3 to 6 map to special roles. Every other value, including
                        // unknown ones, becomes ORDINARY, which hides the webmaster card.
                        mPersonalInfo.role = when(mark) {
                            3 -> PersonalInfo.Companion.Role.TRAINEE
                            4 -> PersonalInfo.Companion.Role.INSTITUTION
                            5 -> PersonalInfo.Companion.Role.WEBMASTER
                            6 -> PersonalInfo.Companion.Role.ARTIST
                            else -> PersonalInfo.Companion.Role.ORDINARY
                        }
                        mPersonalInfo.memberExpire = memberExpire ?: ""
                        mPersonalInfo.backgroundUrl = backgroundUrl ?: ""
                        mPersonalInfo.artistId = trainneId

                        // 存入共享参数中
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().apply {
                            putBoolean("PK_IS_SHOW_STARS", isShowFollowStars == 1)
                            putString("PK_USER_AVATAR", userUrl)
                            putString("PK_USER_NAME", nickName)
                            // apply() writes the edits to disk in the background and does not
                            // report failure.
                            apply()
                        }
                    }

                    // 显示个人信息
                    displayPersonalInfo()
                })

        (mViewModel as PersonalCenterFragmentViewModel)
                .getNewMessage(false, 0)
                .observe(this, Observer {
                    // A null result counts as no new notification.
                    mHasNewNotification = it ?: false
                    displayNewMsgDot()
                })

        (mViewModel as PersonalCenterFragmentViewModel)
                .getMyActivity(false, 0)
                .observe(this, Observer {
                    // Kept for the imgMyActivity click. While it is null, that click does nothing.
                    mMyActivity = it
                })

        (mViewModel as PersonalCenterFragmentViewModel)
                .hasNewChat(false, 0)
                .observe(this, Observer {
                    mHasNewMessage = it ?: false
                    displayNewMsgDot()
                })

        (mViewModel as PersonalCenterFragmentViewModel)
                .restoreMsg(false, "", "")
                .observe(this, Observer {  })

        (mViewModel as PersonalCenterFragmentViewModel)
                .restoreGroupMsg(false, "", "")
                .observe(this, Observer {  })

        // 视图初始化
        mSrl = mView.findViewById(R.id.srl)
        mImgMyActivity = mView.findViewById(R.id.imgMyActivity)
        mImgBtnSetting = mView.findViewById(R.id.imgBtnSetting)
        mImgLetter = mView.findViewById(R.id.imgLetter)
        mTxtTicketOrder = mView.findViewById(R.id.txtTicketOrder)
        mTxtMyMoney = mView.findViewById(R.id.txtMyMoney)
        mTxtMyTopic = mView.findViewById(R.id.txtMyTopic)
        mTxtAboutUs = mView.findViewById(R.id.txtAboutUs)
        mTxtWebmasterPrivilege = mView.findViewById(R.id.txtWebmasterPrivilege)
        mTxtAddressManagement = mView.findViewById(R.id.txtAddressManagement)
        mTxtCertificationApplication = mView.findViewById(R.id.txtCertificationApplication)
        mTxtCommodityManagement = mView.findViewById(R.id.txtCommodityManagement)
        mTxtSupportManagement = mView.findViewById(R.id.txtSupportManagement)
        mTxtOrderManagement = mView.findViewById(R.id.txtOrderManagement)
        mTxtMyPurse = mView.findViewById(R.id.txtMyPurse)
        mTxtNearbyOrder = mView.findViewById(R.id.txtNearbyOrder)
        mImgAvatar = mView.findViewById(R.id.imgAvatar)
        mTxtName = mView.findViewById(R.id.txtName)
        mTxtSignature = mView.findViewById(R.id.txtSignature)
        mTxtFans = mView.findViewById(R.id.txtFans)
        mTxtFollow = mView.findViewById(R.id.txtFollow)
        mImgLvl = mView.findViewById(R.id.imgLvl)
        mCardViewWebmaster = mView.findViewById(R.id.cardViewWebmaster)
        mViewNewMsg = mView.findViewById(R.id.viewNewMsg)
        mTxtPleaseLogin = mView.findViewById(R.id.txtPleaseLogin)
        mConstraintLayoutTop = mView.findViewById(R.id.constraintLayoutTop)

        // 动作
        mSrl.apply {
            // Load-more is off. Pulling down re-runs displayByLogin, which re-reads the login
            // state each time.
            setEnableLoadMore(false)
            setOnRefreshListener {
                displayByLogin()
            }
        }
        mImgBtnSetting.setOnClickListener(this)
        mImgLetter.setOnClickListener(this)
        mTxtTicketOrder.setOnClickListener(this)
        mTxtMyMoney.setOnClickListener(this)
        mTxtMyTopic.setOnClickListener(this)
        mTxtAboutUs.setOnClickListener(this)
        mTxtWebmasterPrivilege.setOnClickListener(this)
        mTxtAddressManagement.setOnClickListener(this)
        mTxtCertificationApplication.setOnClickListener(this)
        mTxtCommodityManagement.setOnClickListener(this)
        mTxtSupportManagement.setOnClickListener(this)
        mTxtOrderManagement.setOnClickListener(this)
        mTxtMyPurse.setOnClickListener(this)
        mTxtNearbyOrder.setOnClickListener(this)
        mImgLvl.setOnClickListener(this)
        mConstraintLayoutTop.setOnClickListener(this)
        mImgMyActivity.setOnClickListener(this)
        mTxtFans.setOnClickListener(this)
        mTxtFollow.setOnClickListener(this)
        mImgAvatar.setOnClickListener(this)
        // 注册广播接收器
        mReceiver = MyReceiver()
        // These actions arrive only through LocalBroadcastManager, so only from inside this app
        // process. The receiver stays registered until onDestroy.
        val intentFilter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_PERSONAL_INFO_EDIT")
            addAction("com.caldalix.eentertainment.ON_AVATAR_EDIT")
            addAction("com.caldalix.eentertainment.ON_IS_SHOW_STARS_EDIT")
            addAction("com.caldalix.eentertainment.ON_IS_SHOW_GROUP_CHAT_EDIT")
            addAction("com.caldalix.eentertainment.ON_PHONE_BOUND")
            addAction("com.caldalix.eentertainment.CHECK_OUT")
            addAction("com.caldalix.eentertainment.LOGIN")
            addAction("com.caldalix.eentertainment.ON_READ_NOTIFICATION_FOR_PERSONAL_CENTER")
            addAction("com.caldalix.eentertainment.ON_SINGLE_MSG_READ")
            addAction("com.caldalix.eentertainment.ON_NOTIFICATION_DELETE")
            addAction("com.caldalix.eentertainment.ON_MESSAGE_DELETE")
            addAction("com.caldalix.eentertainment.ON_BUY_VIP_SUCCESS")
            addAction("com.caldalix.eentertainment.ON_WEBMASTER_WRITE_OFF")
        }
        // mReceiver was assigned just above, so the !! cannot throw here.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver!!, intentFilter)
    }

    override fun getDataFromServer() {
        // autoRefresh fires the refresh listener set in initView, so displayByLogin runs from here
        // and issues the first requests.
        mSrl.autoRefresh()

        val userId = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt("PK_USER_ID", 0)
        // 设置聊天回调
        UserManager.getInstance()?.setHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
        if (userId <= 0) return
        // 监测用户是否登录
        UserManager.getInstance()?.newUser(userId.toString())?.run {
            // 如果登录，则无动作，因为已经设置了回调
            if (isOnline) return@getDataFromServer
        }

        // Reached when the user from the check above is not online or could not be created.
        // login() runs on a user built from the same preference id.
        UserManager.getInstance()?.newUser(
                PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0).toString()
        )?.let { user ->
            user.login()
        }
    }

    /** 单击 */
    override fun onClick(v: View?) {
        // Every click is gated on login. An id of 0 or below sends the login broadcast, and no
        // button is handled.
        val userId = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt("PK_USER_ID", 0)
        if (userId <= 0) {
            // 没有登录，发送登录广播
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
            return
        }

        when (v?.id) {
            R.id.imgBtnSetting -> {
                val intent = Intent(mContext, SettingActivity::class.java)
                intent.putExtra(PERSONAL_INFO, mPersonalInfo)
                mContext.startActivity(intent)
            }
            R.id.imgLetter -> {
                val intent = Intent(mContext, MessageActivity::class.java)
                intent.putExtra("HAS_NEW_NOTIFICATION", mHasNewNotification)
                intent.putExtra("HAS_NEW_MESSAGE", mHasNewMessage)
                mContext.startActivity(intent)
            }

            R.id.txtTicketOrder -> {
                val intent = Intent(mContext, TicketOrderActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.txtMyMoney -> {
                val intent = Intent(mContext, MyCoinsActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.txtMyTopic -> {
                val intent = Intent(mContext, MyTopicListActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.txtAboutUs -> {
                val intent = Intent(mContext, AboutUsActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.txtWebmasterPrivilege -> {
                // 加载提示语
                LatteLoader.showLoading(mContext)
                // 请求申请结果
                val userId = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getInt("PK_USER_ID", 0)
                // The result arrives in the getApplicationResult observer in initView, which stops
                // this loader and routes by status.
                mViewModel.getApplicationResult(true, userId)
            }
            R.id.txtAddressManagement -> {
                val intent = Intent(mContext, ManageAddressActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.txtCertificationApplication -> {
                val intent = Intent(mContext, ApplyForCertificationActivity::class.java)
                intent.putExtra(PERSONAL_INFO, mPersonalInfo)
                mContext.startActivity(intent)
            }
            R.id.txtCommodityManagement -> {
                val intent = Intent(mContext, ManageProductActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.txtSupportManagement -> {
                val intent = Intent(mContext, ManageAidListActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.txtOrderManagement -> {
                val intent = Intent(mContext, ManageOrderActivity::class.java)
                mContext.startActivity(intent)
            }

            R.id.txtMyPurse -> {
                // 我的钱包
                val intent = Intent(mContext, MyWalletActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.txtNearbyOrder -> {// 我的订单
                val intent = Intent(mContext, MyOrderActivity::class.java)
                mContext.startActivity(intent)
            }
            R.id.imgLvl -> {// VIP
                val intent = Intent(mContext, VipCenterActivity::class.java)
                intent.putExtra(PERSONAL_INFO, mPersonalInfo)
                mContext.startActivity(intent)
            }
            R.id.imgMyActivity -> {// 我的活动
                // Nothing happens until getMyActivity has delivered a result.
                val myActivity = mMyActivity ?: return
                // linkContentType 1 is a product link chosen by linkProductType: 1 opens a nearby
                // product, 2 a concert, 3 a fans aid, and any other value the concert page with
                // ORDER_TYPE 4. Any other content type opens a news article with IS_FREE set.
                if (1 == myActivity.linkContentType) {
                    when (myActivity.linkProductType) {
                        1 -> {
                            val intent = Intent(mContext, NearbyProductDetailActivity::class.java)
                            intent.putExtra("PRODUCT_ID", myActivity.linkContentId)
                            intent.putExtra("VERSION", myActivity.linkProductVersion)
                            startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(mContext, ConcertDetailActivity::class.java)
                            intent.putExtra("PRODUCT_ID", myActivity.linkContentId)
                            intent.putExtra("VERSION", myActivity.linkProductVersion)
                            startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(mContext, FansAidDetailActivity::class.java)
                            intent.putExtra("PRODUCT_ID", myActivity.linkContentId)
                            intent.putExtra("VERSION", myActivity.linkProductVersion)
                            startActivity(intent)
                        }
                        else -> {
                            val intent = Intent(mContext, ConcertDetailActivity::class.java)
                            intent.putExtra("PRODUCT_ID", myActivity.linkContentId)
                            intent.putExtra("VERSION", myActivity.linkProductVersion)
                            intent.putExtra("ORDER_TYPE", 4)
                            startActivity(intent)
                        }
                    }
                } else {
                    val intent = Intent(mContext, NewsDetailActivity::class.java)
                    intent.putExtra("CONTENT_ID", myActivity.linkContentId)
                    intent.putExtra("IS_FREE", true)
                    startActivity(intent)
                }
            }

            R.id.txtFans -> {// 粉丝列表
                val intent = Intent(mContext, MyFanListActivity::class.java)
                startActivity(intent)
            }
            R.id.txtFollow -> {// 关注列表
                val intent = Intent(mContext, MyFollowListActivity::class.java)
                startActivity(intent)
            }
            R.id.imgAvatar -> {// 跳转到个人详情
                // Artists and trainees open their star pages by artistId under STAR_ID. Everyone
                // else opens the fan page with the login id as FAN_ID.
                when (mPersonalInfo.role) {
                    PersonalInfo.Companion.Role.ARTIST -> {// 跳转到艺人详情
                        Intent(context, StarDetailActivity::class.java).also {
                            it.putExtra("STAR_ID", mPersonalInfo.artistId)
                            startActivity(it)
                        }
                    }
                    PersonalInfo.Companion.Role.TRAINEE -> {// 跳转到练习生详情
                        Intent(context, TraineeDetailActivity::class.java).also {
                            it.putExtra("STAR_ID", mPersonalInfo.artistId)
                            startActivity(it)
                        }
                    }
                    else -> {// 跳转到粉丝详情
                        Intent(context, FanDetailActivity::class.java).also {
                            it.putExtra("FAN_ID", userId)
                            startActivity(it)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {

        super.onDestroy()

        // Unregisters the receiver registered in initView. mReceiver is still null if initView
        // never ran.
        mReceiver?.run {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this)
        }
    }

    // **************************************************************************
    // Private Functions
    // **************************************************************************

    private fun displayByLogin() {
        val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        LogUtil.w(TAG, "$userId")
        // Any id above 0 counts as logged in. The activity request at the end runs in both
        // branches, with id 0 when logged out.
        if (userId > 0) {// 用户已登录
            // 显示控件
            mTxtName.visibility = View.VISIBLE
            mImgLvl.visibility = View.VISIBLE
            mTxtFans.visibility = View.VISIBLE
            mTxtFollow.visibility = View.VISIBLE
            mTxtSignature.visibility = View.VISIBLE
            mImgLetter.visibility = View.VISIBLE
            // The red dot starts hidden. The getNewMessage and hasNewChat observers show it once
            // either reports something new.
            mViewNewMsg.visibility = View.INVISIBLE
            mTxtPleaseLogin.visibility = View.INVISIBLE

            // 获取个人信息
            mViewModel.getPersonalInfo(true, userId)
            // 获取未读消息
            mViewModel.getNewMessage(true, userId)
            // 是否有新的对聊
            mViewModel.hasNewChat(true, userId)
        } else {// 没有用户登录
            // 隐藏控件
            mTxtName.visibility = View.INVISIBLE
            mImgLvl.visibility = View.INVISIBLE
            mTxtFans.visibility = View.INVISIBLE
            mTxtFollow.visibility = View.INVISIBLE
            mTxtSignature.visibility = View.INVISIBLE
            mImgLetter.visibility = View.INVISIBLE
            mViewNewMsg.visibility = View.INVISIBLE
            mTxtPleaseLogin.visibility = View.VISIBLE

            // 初始化头像
            mImgAvatar.resetRole(0)
            // No personal-info request is made when logged out, so the refresh indicator is ended
            // here. In the logged-in branch the getPersonalInfo observer ends it instead.
            mSrl.finishRefresh()

            // 填充数据
            mImgAvatar.setAvatar(R.drawable.default_avatar)
            // 网站达人入口初始隐藏
            mCardViewWebmaster.visibility = View.GONE
        }

        // 请求活动
        mViewModel.getMyActivity(true, userId)
    }

    /**
     * Fills the header from mPersonalInfo. It runs after every personal-info result whose success
     * is true, even when data is null. It ends by broadcasting LOGIN_REFRESH_PERSONAL_INFO, an
     * action this fragment's own receiver does not listen for.
     */
    private fun displayPersonalInfo() {
        // 控件填充数据
        mImgAvatar.setAvatar(mPersonalInfo.avatar)
        mTxtName.text = mPersonalInfo.nickName
        // Only an empty signature shows the placeholder. The receiver applies the same rule after
        // an edit.
        mTxtSignature.text =
                if (mPersonalInfo.signaure == "") "暂未设置"
                else mPersonalInfo.signaure
        mTxtFans.text = "粉丝：${mPersonalInfo.fanCount}"
        mTxtFollow.text = "关注：${mPersonalInfo.followCount}"
        mImgLvl.setImageResource(
                if (mPersonalInfo.isVip) R.drawable.icon_crown_68
                else R.drawable.icon_crown_grey_68)

        // 填充角色数据
        when(mPersonalInfo.role) {
            // resetRole codes per role: ORDINARY 0, TRAINEE 1, WEBMASTER 2, ARTIST 3, INSTITUTION
            // 4. The webmaster card is visible only for WEBMASTER.
            PersonalInfo.Companion.Role.ORDINARY -> {
                mImgAvatar.resetRole(0)
                mCardViewWebmaster.visibility = View.GONE
            }
            PersonalInfo.Companion.Role.ARTIST -> {
                mImgAvatar.resetRole(3)
                mCardViewWebmaster.visibility = View.GONE
            }
            PersonalInfo.Companion.Role.TRAINEE -> {
                mImgAvatar.resetRole(1)
                mCardViewWebmaster.visibility = View.GONE
            }
            PersonalInfo.Companion.Role.INSTITUTION -> {
                mImgAvatar.resetRole(4)
                mCardViewWebmaster.visibility = View.GONE
            }
            PersonalInfo.Companion.Role.WEBMASTER -> {
                mImgAvatar.resetRole(2)
                mCardViewWebmaster.visibility = View.VISIBLE
            }
        }

        // 发送刷新个人信息的广播
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(Intent("com.caldalix.eentertainment.LOGIN_REFRESH_PERSONAL_INFO"))
    }

    override fun onResume() {
        super.onResume()
        LogUtil.w(TAG, "onResume")
    }

    /**
     * The dot reflects two independent flags, notifications and chats, and stays visible while
     * either is true.
     */
    private fun displayNewMsgDot() {
        mViewNewMsg.visibility =
                if (mHasNewNotification || mHasNewMessage) View.VISIBLE
                else View.INVISIBLE
    }

    // **************************************************************************
    // Data
    // **************************************************************************
    private lateinit var mSrl: SmartRefreshLayout

    private lateinit var mImgBtnSetting: ImageButton
    private lateinit var mImgLetter: ImageView
    private lateinit var mViewNewMsg: View
    private lateinit var mTxtTicketOrder: TextView
    private lateinit var mTxtMyMoney: TextView
    private lateinit var mTxtMyTopic: TextView
    private lateinit var mTxtAboutUs: TextView
    private lateinit var mTxtWebmasterPrivilege: TextView
    private lateinit var mTxtAddressManagement: TextView
    private lateinit var mTxtCertificationApplication: TextView
    private lateinit var mTxtCommodityManagement: TextView
    private lateinit var mTxtSupportManagement: TextView
    private lateinit var mTxtOrderManagement: TextView
    private lateinit var mTxtMyPurse: TextView
    private lateinit var mTxtNearbyOrder: TextView
    private lateinit var mImgAvatar: MyAvatar
    private lateinit var mTxtName: TextView
    private lateinit var mTxtSignature: TextView
    private lateinit var mTxtFans: TextView
    private lateinit var mTxtFollow: TextView
    private lateinit var mImgLvl: ImageView
    private lateinit var mCardViewWebmaster: CardView
    private lateinit var mImgMyActivity: ImageView
    private lateinit var mTxtPleaseLogin: TextView

    private var mMyActivity: GetAdsForAppModel? = null

    private var mHasNewNotification = false
    private var mHasNewMessage = false

    /**
     * A val that is changed field by field rather than replaced. The same object is sent as
     * PERSONAL_INFO to the settings, certification and VIP screens, and it is reset in place on
     * CHECK_OUT.
     */
    private val mPersonalInfo = PersonalInfo(String(),
            PersonalInfo.Companion.Gender.MALE, String(), String(), String(),
            isShowStars = false, isShowGroupChat = false, cellphone = String(),
            fanCount = 0, followCount = 0, isVip = false, role = PersonalInfo.Companion.Role.ORDINARY,
            memberExpire = String(), backgroundUrl = String(), artistId = 0)

    private lateinit var mViewModel: PersonalCenterFragmentViewModel

    private lateinit var mConstraintLayoutTop: ConstraintLayout

    private var mReceiver: MyReceiver? = null

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The action is read with a safe call before the null checks. A null intent or action
            // is ignored.
            val action = intent?.action
            intent ?: return
            action ?: return

            when(action) {
                "com.caldalix.eentertainment.ON_PERSONAL_INFO_EDIT" -> {
                    // This edit carries only name, gender, birthday, signature and background. The
                    // avatar, phone and the two toggles arrive as separate actions below.
                    val info = intent.getParcelableExtra<PersonalInfo>(PERSONAL_INFO)
                    info ?: return

                    // 更新数据
                    mPersonalInfo.nickName = info.nickName
                    mPersonalInfo.gender = info.gender
                    mPersonalInfo.birthday = info.birthday
                    mPersonalInfo.signaure = info.signaure
                    // 更新视图
                    mTxtName.text = mPersonalInfo.nickName
                    mTxtSignature.text =
                            if (mPersonalInfo.signaure == "") "暂未设置"
                            else mPersonalInfo.signaure
                    // 保存背景图片地址
                    mPersonalInfo.backgroundUrl = info.backgroundUrl
                }

                "com.caldalix.eentertainment.ON_PHONE_BOUND" -> {
                    // 更新数据
                    mPersonalInfo.cellphone =
                            intent.getStringExtra("SETTING_PHONE")
                }

                "com.caldalix.eentertainment.ON_AVATAR_EDIT" -> {
                    val userAvatarUrl = intent.getStringExtra("SETTING_AVATAR")

                    // 更新数据
                    mPersonalInfo.avatar = userAvatarUrl
                    // 更新视图
                    mImgAvatar.setAvatar(userAvatarUrl)
                }

                "com.caldalix.eentertainment.ON_IS_SHOW_STARS_EDIT" -> {
                    // 更新数据
                    mPersonalInfo.isShowStars =
                        intent.getBooleanExtra("SETTING_IS_SHOW_STARS", false)
                }

                "com.caldalix.eentertainment.ON_IS_SHOW_GROUP_CHAT_EDIT" -> {
                    // 更新数据
                    mPersonalInfo.isShowGroupChat =
                            intent.getBooleanExtra("SETTING_IS_SHOW_GROUP_CHAT", false)
                }

                "com.caldalix.eentertainment.CHECK_OUT" -> {
                    // 移除数据
                    mPersonalInfo.nickName = ""
                    // The header is not redrawn from these cleared fields. displayByLogin decides
                    // what to show from PK_USER_ID.
                    mPersonalInfo.gender = PersonalInfo.Companion.Gender.MALE
                    mPersonalInfo.birthday = ""
                    mPersonalInfo.signaure = ""
                    mPersonalInfo.avatar = ""
                    mPersonalInfo.isShowStars = false
                    mPersonalInfo.isShowGroupChat = false
                    mPersonalInfo.cellphone = ""
                    mPersonalInfo.fanCount = 0
                    mPersonalInfo.followCount = 0
                    mPersonalInfo.isVip = false
                    mPersonalInfo.role = PersonalInfo.Companion.Role.ORDINARY
                    mPersonalInfo.memberExpire = ""
                    mPersonalInfo.backgroundUrl = ""

                    displayByLogin()
                }

                "com.caldalix.eentertainment.LOGIN" -> {
                    displayByLogin()
                }

                "com.caldalix.eentertainment.ON_READ_NOTIFICATION_FOR_PERSONAL_CENTER" -> {
                    // The notification flag is taken from the broadcast as sent.
                    // ON_NOTIFICATION_DELETE instead re-queries through getNewMessage.
                    mHasNewNotification = intent.getBooleanExtra(
                            "IK_HAS_NEW_NOTIFICATION", false)

                    displayNewMsgDot()
                }

                "com.caldalix.eentertainment.ON_SINGLE_MSG_READ" -> {
                    // 重新查询是否有新的对聊
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                    mViewModel.hasNewChat(true, userId)
                }

                "com.caldalix.eentertainment.ON_NOTIFICATION_DELETE" -> {
                    // 重新查询未读消息
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                    mViewModel.getNewMessage(true, userId)
                }

                "com.caldalix.eentertainment.ON_BUY_VIP_SUCCESS",
                "com.caldalix.eentertainment.ON_WEBMASTER_WRITE_OFF" -> {
                    // 请求刷新数据
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                    // Both actions refetch the whole profile. The result redraws the VIP crown,
                    // the role and the webmaster card through the observer in initView.
                    mViewModel.getPersonalInfo(true, userId)
                }
                "com.caldalix.eentertainment.ON_MESSAGE_DELETE" -> {
                    // 是否有新消息
                    mHasNewMessage = intent.getBooleanExtra("IK_HAS_NEW_MESSAGE", false)

                    // The message flag is taken from the broadcast as sent. ON_SINGLE_MSG_READ
                    // instead re-queries through hasNewChat.
                    displayNewMsgDot()
                }
            }
        }
    }

    // 处理MIMC消息事件
    @Suppress("ControlFlowWithEmptyBody")
    private val mOnHandleMIMCMsgListener = object : SimpleMIMCMsgListener() {
        // Status changes are only logged. The online state is checked again in getDataFromServer.
        override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {
            status ?: return
            if (status == MIMCConstant.OnlineStatus.ONLINE) {
                LogUtil.w(TAG, "用户上线了")
            } else {
                LogUtil.w(TAG, "用户下线了")
            }
        }

        override fun onHandleMessage(chatMsg: ChatMsg?) {
            LogUtil.w(TAG, "onHandleMessage")
            chatMsg ?: return

            // Posted to the main thread before the view model is touched. If the fragment has no
            // activity, the message is dropped.
            activity?.runOnUiThread {
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getInt("PK_USER_ID", 0).let {
                            // Only for a logged-in user. It rechecks for new chats, then restores
                            // using the sender's account and the user's token, or "" when no user
                            // is available.
                            if (it > 0) {
                                mViewModel.hasNewChat(true, it)
                                mViewModel.restoreMsg(true, UserManager.getInstance()?.newUser(it.toString())?.token ?: "", chatMsg.fromAccount)
                            }
                        }
            }
        }

        override fun onHandleGroupMessage(chatMsg: ChatMsg?) {
            chatMsg ?: return
            activity?.runOnUiThread {
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getInt("PK_USER_ID", 0).let {
                            if (it > 0) {
                                // Group messages restore by topic id as text. They do not update
                                // the new-chat flag.
                                mViewModel.restoreGroupMsg(true, UserManager.getInstance()?.newUser(it.toString())?.token ?: "", chatMsg.topicId.toString())
                            }
                        }
            }
        }
    }
}
