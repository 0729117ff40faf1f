/*
 * Signs a user in through QQ, WeChat or Weibo, or hands off to a phone-code login screen. Each
 * platform SDK yields an open id, a nickname and an avatar, which the view model checks for
 * registration. A registered user is logged in directly; an unregistered one first goes to
 * BindCellphoneActivity, and the returned phone and code are sent with the login. Results come
 * back as LiveData observed in onCreate, and WeChat codes arrive by local broadcast. A successful
 * login stores the user id, broadcasts a login action and closes the screen.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.AccessTokenResponse
import com.caldalix.eentertainment.data.net.IsRegisteredResponse
import com.caldalix.eentertainment.data.net.ThirdPartyLoginResponse
import com.caldalix.eentertainment.data.net.WeiboUserInfoResponse
import com.caldalix.eentertainment.data.net.WeixinUserInfoResponse
import com.caldalix.eentertainment.data.viewmodel.LoginActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import org.json.JSONObject

/**
 * Holds the chosen channel and the profile fields filled in step by step, so that loginByThird can
 * send them all in one request.
 */
class LoginActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * PHONE has no numeric channel in loginByThird and only opens LoginByCodeActivity.
         */
        enum class LoginType { QQ, WECHAT, WEIBO, PHONE }

        private const val TAG = "LoginActivity"

        //跳转到绑定手机号界面的请求码
        private const val REQUEST_BIND = 1

        //微信平台本次登录的标示码
        private const val WEIXIN_STATE = "wechat_sdk_demo_test"
    }

    //登录后获取的token，用于查询微博用户信息
    private var mAccessToken: Oauth2AccessToken? = null

    //是否需要绑定手机号
    private var mIsNeedBind = false

    //微博SSoHandler
    private lateinit var mSsoHandler: SsoHandler

    private lateinit var mViewModel: LoginActivityViewModel

    /**
     * It is registered in onCreate and unregistered in onDestroy, so it only hears broadcasts
     * while this activity exists.
     */
    private val mReceiver = MyReceiver()

    //第三方平台openId
    private var mOpenId = ""

    /**
     * This one Animation instance is loaded on first use and shared by all four login buttons.
     */
    private val mLoginClickAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.login_click)
    }

    /**
     * Created on first use, so the Tencent instance exists only once a QQ login is attempted or
     * its callback needs it.
     */
    private val mTencent: Tencent by lazy {
        Tencent.createInstance("YOUR_QQ_APP_ID", this)
    }

    //当前登录的渠道
    private var mLoginType = LoginType.QQ

    private var mNickname = ""

    private var mAvatar = ""

    //绑定的手机号
    private var mTeleNumber = ""

    //验证码
    private var mPhoneCode = ""

    /**
     * Each model call below passes false with empty arguments and only attaches an observer; later
     * code calls the same methods with true and real values, and their results arrive here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        //添加条款下划线
        val txtTerms = findViewById<TextView>(R.id.txtTerms)
        // The underline bit is OR-ed in so the paint flags already set on the view are kept.
        txtTerms.paint.flags = txtTerms.paint.flags or Paint.UNDERLINE_TEXT_FLAG

        mSsoHandler = SsoHandler(this)


        // Observers are bound to this activity's lifecycle, so results that arrive after onDestroy
        // are not delivered.
        val model: LoginActivityViewModel = ViewModelProviders.of(this).get(LoginActivityViewModel::class.java)
        //用code获取access_token
        model.loginByWeixin(false, "").observe(this, Observer<AccessTokenResponse> { response ->
            response?.let {
                // The open id is kept because the registration check and the final login request
                // both need it.
                mOpenId = response.openid ?: ""
                // The WeChat token is not stored; it is passed straight on to fetch the user
                // profile.
                model.getWeixinUserInfo(true, response.access_token ?: "", mOpenId)
            }
        })

        //用token和openid获取userinfo
        model.getWeixinUserInfo(false, "", "").observe(this, Observer<WeixinUserInfoResponse> { response ->
            response?.let {
                mNickname = response.nickname ?: ""
                mAvatar = response.headimgurl ?: ""

                //是否已经注册
                model.isRegistered(true, mOpenId, 0)
            }
        })

        //第三方登陆---用参数登录
        model.thirdPartyLogin(false, "", 0, "", "", "", "").observe(this, Observer<ThirdPartyLoginResponse> { response ->
            response?.let {
                // On success, data holds the user id, which is saved under PK_USER_ID.
                if (response.success) {
                    showToast(this, response.msg ?: "登录成功")
                    // apply writes in the background, so the save does not block the UI thread
                    // before finish.
                    val sp = PreferenceManager.getDefaultSharedPreferences(this).edit()
                    sp.putInt("PK_USER_ID", response.data)
                    sp.apply()

                    // Other screens can listen for this action to learn that the user has logged
                    // in.
                    LocalBroadcastManager.getInstance(this@LoginActivity).sendBroadcast(Intent("com.caldalix.eentertainment.LOGIN"))
                    finish()
                } else {
                    showToast(this, response.msg ?: "登录失败")
                }
            }
        })

        //获取微博用户信息
        model.getWeiboUserInfo(false, "", "").observe(this, Observer<WeiboUserInfoResponse> { response ->
            response?.let {
                // Weibo supplies name and avatar_hd, which fill the same fields that WeChat and QQ
                // fill.
                mNickname = response.name ?: ""
                mAvatar = response.avatar_hd ?: ""

                // Channel 2 is Weibo, the same code that loginByThird sends for WEIBO.
                model.isRegistered(true, mOpenId, 2)
            }
        })

        //是否已经注册
        model.isRegistered(false, "", 0).observe(this, Observer<IsRegisteredResponse> { response ->
            response?.let {
                // A failed check ends the flow here, with no login and no binding.
                if (!response.success) {
                    showToast(this, response.msg ?: "")
                    return@Observer
                }

                // status tells whether the open id is already registered, which decides between
                // logging in now and binding a phone first.
                if (response.status) {//已经注册
                    loginByThird()
                } else {//未注册
                    // This flag tells onActivityResult that the next result comes from the bind
                    // screen and not from an SDK.
                    mIsNeedBind = true
                    val intent = Intent(this, BindCellphoneActivity::class.java)
                    intent.putExtra("ENTRY", 1)
                    startActivityForResult(intent, REQUEST_BIND)
                }
            }
        })
        // The model is stored only after all observers are attached, and the callbacks and
        // receiver reach it through this field.
        mViewModel = model


        //添加监听
        findViewById<ImageView>(R.id.imgQQ).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgWechat).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgWeibo).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgPhone).setOnClickListener(this)
        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener(this)
        findViewById<TextView>(R.id.txtTerms).setOnClickListener(this)

        //注册广播接受器
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_WEIXIN_CODE")
        intentFilter.addAction("com.caldalix.eentertainment.ON_CODE_LOGIN_SUCCESS")
        // The WeChat SDK result is expected as a local broadcast, because WeChat login returns no
        // result to onActivityResult.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter)
    }

    override fun onClick(view: View?) {
        // Any new tap clears a leftover bind flag; otherwise onActivityResult would swallow the
        // next SDK result.
        mIsNeedBind = false

        when (view?.id) {
            R.id.imgBtnBack -> {
                finish()
                // The custom exit animation must follow finish to replace the default transition.
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
            }
            R.id.txtTerms -> {//条款
                val intent = Intent(this@LoginActivity, WebviewActivity::class.java)
                intent.putExtra("SECTION_NAME", 13)
                startActivity(intent)
            }
            R.id.imgQQ -> {

                //qq登录
                mLoginType = LoginType.QQ
                findViewById<ImageView>(R.id.imgQQ).startAnimation(mLoginClickAnim)
                // QQ returns its result through onActivityResult, which routes it to a new
                // BaseUiListener because mLoginType is QQ.
                mTencent.login(this, "all", BaseUiListener())
            }
            R.id.imgWechat -> {//微信登录

                mLoginType = LoginType.WECHAT
                findViewById<ImageView>(R.id.imgWechat).startAnimation(mLoginClickAnim)

                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                val api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID")

                // send oauth request
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // MyReceiver compares the returned state with this value and drops codes whose
                // state does not match.
                req.state = WEIXIN_STATE
                api.sendReq(req)
            }
            R.id.imgWeibo -> {
                mLoginType = LoginType.WEIBO
                findViewById<ImageView>(R.id.imgWeibo).startAnimation(mLoginClickAnim)

                // The Weibo result also returns via onActivityResult, which passes it to
                // mSsoHandler.authorizeCallBack while mLoginType is WEIBO.
                mSsoHandler.authorize(SelfWbAuthListener())
            }
            R.id.imgPhone -> {
                mLoginType = LoginType.PHONE
                findViewById<ImageView>(R.id.imgPhone).startAnimation(mLoginClickAnim)

                // That screen reports success with ON_CODE_LOGIN_SUCCESS, which makes MyReceiver
                // close this activity.
                val intent = Intent(this, LoginByCodeActivity::class.java)
                startActivity(intent)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
    }

    //发起登录后的回调方法回调的地方
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // While binding, the result is checked only as a bind result, and SDK routing is skipped.
        if (mIsNeedBind) {
            //绑定界面返回的结果
            if (requestCode == REQUEST_BIND && resultCode == Activity.RESULT_OK && data != null) {

                mTeleNumber = data.getStringExtra("SETTING_PHONE")
                mPhoneCode = data.getStringExtra("CODE")

                loginByThird()
            }
            // A cancelled or empty bind result also ends here, so no login request is sent.
            return
        }

        //其他登录方式的返回结果
        when (mLoginType) {
            LoginType.QQ -> {
                // The routing depends on mLoginType, so a result arriving after the user taps
                // another channel goes to that channel's handler.
                Tencent.onActivityResultData(requestCode, resultCode, data, BaseUiListener())

                if (requestCode == 10100) {
                    if (resultCode == 11101) {
                        Tencent.handleResultData(data, BaseUiListener())
                    }
                }
            }
            // WECHAT and PHONE need nothing here: WeChat replies by broadcast, and the phone
            // screen is started without a request code.
            LoginType.WEIBO -> mSsoHandler.authorizeCallBack(requestCode, resultCode, data)
            else -> {} //nothing
        }
    }

    /**
     * It is reached either directly from a positive registration check or after binding, with
     * mTeleNumber and mPhoneCode still empty in the first case.
     */
    private fun loginByThird() {
        //qq --1; 微信 --0;微博 --2
        val loginChannel = when (mLoginType) {
            LoginType.QQ -> 1
            LoginType.WECHAT -> 0
            LoginType.WEIBO -> 2
            else -> -1
        }
        // Example: after a Weibo login the channel is 2, with the uid as open id and the Weibo
        // name and avatar. The response reaches the thirdPartyLogin observer in onCreate.
        mViewModel.thirdPartyLogin(true, mOpenId, loginChannel, mNickname, mAvatar, mTeleNumber, mPhoneCode)
    }


    //广播接收器
    private inner class MyReceiver : BroadcastReceiver() {
        /**
         * It runs on the main thread, so it can touch the view model and finish directly.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                //微信code
                "com.caldalix.eentertainment.ON_WEIXIN_CODE" -> {
                    val state = intent.getStringExtra("IK_WEIXIN_LOGIN_STATE")
                    val code = intent.getStringExtra("IK_WEIXIN_LOGIN_CODE")

                    // For a matching code the next step is the token request, whose observer then
                    // loads the WeChat user info.
                    if (state != WEIXIN_STATE) return//不是我们自己应用发起的

                    //发请求
                    mViewModel.loginByWeixin(true, code)
                }
                "com.caldalix.eentertainment.ON_CODE_LOGIN_SUCCESS" -> {
                    //如果通过验证码登录成功，则关闭本界面
                    finish()
                }
            }
        }
    }

    //qq登录回调的回调
    inner class BaseUiListener : IUiListener {
        override fun onError(uiError: UiError?) {}

        override fun onCancel() {}

        /**
         * The token must be set on mTencent before UserInfo is built, because UserInfo reads
         * mTencent.qqToken.
         */
        override fun onComplete(response: Any?) {
            if (response is JSONObject) {
                mOpenId = response.getString("openid")
                LogUtil.w(TAG, "mOpenId=$mOpenId")

                // The open id is set on mTencent and also kept in mOpenId for the later
                // registration check and login.
                mTencent.setOpenId(mOpenId)
                val token = response.getString("access_token")

                val expires = response.getString("expires_in")
                mTencent.setAccessToken(token, expires)

                //获取userinfo
                val info = UserInfo(this@LoginActivity, mTencent.qqToken)
                // The profile request is nested, so the registration check runs only after both
                // the login and the profile have succeeded.
                info.getUserInfo(object : IUiListener {
                    override fun onComplete(a: Any?) {
                        if (a is JSONObject) {
                            // figureurl_qq_2 is the avatar URL stored and later sent with the
                            // login request.
                            mNickname = a.getString("nickname")

                            mAvatar = a.getString("figureurl_qq_2")


                            //是否已经绑定
                            mViewModel.isRegistered(true, mOpenId, 1)
                        }
                    }

                    override fun onError(uiError: UiError?) {}

                    override fun onCancel() {}
                })
            }
        }
    }

    //创建微博回调接口实例
    inner class SelfWbAuthListener : WbAuthListener {
        /**
         * The body runs on the UI thread, so the fields and the view model are updated on the main
         * thread like the other channels.
         */
        override fun onSuccess(token: Oauth2AccessToken?) {
            this@LoginActivity.runOnUiThread {
                if (token == null) return@runOnUiThread


                this@LoginActivity.mAccessToken = token
                // An invalid session stops the flow, and no open id or profile request is set.
                if (token.isSessionValid) {
                    //保存opendi
                    this@LoginActivity.mOpenId = token.uid

                    //获取微博用户的信息
                    this@LoginActivity.mViewModel.getWeiboUserInfo(true, token.token, token.uid)
                }
            }
        }

        override fun cancel() {

        }

        override fun onFailure(errorMessage: WbConnectErrorMessage?) {

        }

    }
}
