/*
 * Binds a phone number to the user id stored in default shared preferences. initData must run
 * first: it registers one observer each on the LiveData from the view model's bind and getCode
 * calls made with false, and only then assigns mViewModel; clicks later call the same methods with
 * true. The send button requests a code and keeps the code the server returns. The submit button
 * checks that code locally before requesting the bind. A successful bind returns the phone and
 * code to the caller, broadcasts the phone inside the app and closes the screen.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.SendMessageResponse
import com.caldalix.eentertainment.data.viewmodel.BindCellphoneActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.util.LogUtil
import kotlinx.android.synthetic.main.activity_bind_cellphone.*

class BindCellphoneActivity : SimpleBaseActivity(), View.OnClickListener {

    // Assigned at the end of initData, so a click handled before that would throw an
    // uninitialized-property error.
    private lateinit var mViewModel: BindCellphoneActivityViewModel
    private var mEntry = 0
    private var mUserId = 0
    private var mTeleNumber = ""
    private var mCode = ""
    // Starts empty and is replaced only by a successful send, so a submit before any code arrives
    // always fails the match, since an empty typed code is rejected earlier.
    private var mServerCode = ""

    override fun getMLayoutResId(): Int {
        return R.layout.activity_bind_cellphone
    }

    override fun initData() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // Falls back to 0 when no id has been saved, and that 0 is sent to bind as is.
        mUserId = sp.getInt("PK_USER_ID", 0)
        val intent = intent
        intent?.let {
            mEntry = intent.getIntExtra(ENTRY, 0)
        }
        val viewModel = ViewModelProviders.of(this).get(BindCellphoneActivityViewModel::class.java)
        // Loading is stopped on every response, failed or not, so the spinner shown at submit
        // never stays up.
        viewModel.bind(false, 0, "", "")
            .observe(this, Observer<BaseResponse> { response ->
                LatteLoader.stopLoading()
                       response?.let{
                           showToast(this,response.msg?:"")
                           if(response.success){
                               val intent= Intent()
                               // Returned to the caller through setResult with RESULT_OK.
                               intent.putExtra("SETTING_PHONE",mTeleNumber)
                               intent.putExtra(CODE,mCode)
                               setResult(Activity.RESULT_OK,intent)
                               // Sent through LocalBroadcastManager, so only receivers in this app
                               // process hear it.
                               val broadcastIntent= Intent("com.caldalix.eentertainment.ON_PHONE_BOUND")
                               broadcastIntent.putExtra("SETTING_PHONE",mTeleNumber)
                               LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
                               finish()
                           }
                       }
            })
        viewModel.getCode(false, "", 0)
            .observe(this, Observer<SendMessageResponse> { response ->
                response?.let{
                    if(response.success){
                        showToast(this,"验证码发送成功")
                        // A null data field is stored as an empty string, after which every
                        // non-empty typed code counts as wrong.
                        mServerCode=response.data?:""
                        LogUtil.w(TAG,"mServerCode received")
                    }else{
                        // The fixed failure text is used when the server message is null or empty.
                        showToast(this,if(TextUtils.isEmpty(response.msg)) "验证码发送失败" else response.msg!!)
                    }
                }
            })
        mViewModel = viewModel
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "绑定手机号"
        btnSubmit.setOnClickListener(this)
        btnSend.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> {
                mTeleNumber = inputPhone.text.toString()
                mCode = inputCode.text.toString()
                if (mTeleNumber == "") {
                    showToast(this, "请输入手机号")
                    return
                }
                if (mCode == "") {
                    showToast(this, "请输入验证码")
                    return
                }
                // The match is only local; the bind request still carries the typed code.
                if (mCode != mServerCode) {
                    showToast(this, "验证码错误")
                    return
                }
                LatteLoader.showLoading(this)
                mViewModel.bind(true, mUserId, mTeleNumber, mCode)
            }
            R.id.btnSend -> {
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this)
                }
                mTeleNumber = inputPhone.text.toString()
                if (mTeleNumber == "") {
                    showToast(this, "请输入手机号")
                    return
                }
                btnSend.start()
                mViewModel.getCode(true, mTeleNumber, 3)
            }
        }
    }

    companion object {
        private const val TAG="BindCell"
        const val ENTRY = "ENTRY"
        /**
         * Values for the ENTRY extra; a missing extra reads as 0, the same as ENTRY_SETTING.
         */
        const val ENTRY_SETTING = 0
        const val ENTRY_LOGIN = 1
        const val CODE = "CODE"
    }
}
