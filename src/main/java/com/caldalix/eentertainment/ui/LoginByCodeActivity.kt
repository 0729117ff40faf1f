/*
 * Runs a phone-number login that uses an SMS verification code. onCreate registers one observer on
 * each LiveData returned by the view model's getCode and loginByCode. The send button and login()
 * later call those same methods with true and the entered values, and their results are handled by
 * those observers. The code returned by getCode is kept in mServerCode, and login() submits only
 * when the typed code equals it. On a successful login the user id is saved, two local broadcasts
 * are sent and the activity finishes.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.LoginByCodeActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.util.LogUtil

import kotlinx.android.synthetic.main.activity_login_by_code.*

class LoginByCodeActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mPhone: String
    private lateinit var mCode: String
    // Holds the code from the last successful getCode response, or "" if none has arrived, so a
    // login cannot pass isSubmitOk before a code has been received.
    private var mServerCode: String = ""
    private lateinit var mViewModel: LoginByCodeActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_by_code)
        mPhone = ""
        mCode = ""

        txtTerms.paint.flags = txtTerms.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        mViewModel = ViewModelProviders.of(this).get(LoginByCodeActivityViewModel::class.java)
        // This is called with false and placeholder arguments only to get the LiveData to observe;
        // the send button calls it again with the real phone number.
        mViewModel.getCode(false, "", 0).observe(this, Observer {
            if (it != null) {
                if (it.success) {
                    showToast("验证码发送成功")
                    mServerCode = it.data ?: ""
                } else {
                    // The null assertion cannot fail here because isEmpty has already ruled out a
                    // null or empty message.
                    showToast(if (TextUtils.isEmpty(it.msg)) "验证码发送失败" else it.msg!!)
                    // Stops the countdown when sending fails, so the user can tap send again
                    // straight away.
                    btnSend.stop()
                }
            }
        })
        mViewModel.loginByCode(false).observe(this, Observer {
            // Hides the loader that login() showed, whatever the result.
            LatteLoader.stopLoading()
            if (it != null) {
                if (it.success) {
                    showToast(it.msg ?: "登录成功")
                    val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                    // Saves the returned user id under PK_USER_ID in the default shared
                    // preferences; apply() writes it asynchronously.
                    editor.putInt("PK_USER_ID", it.data)
                    editor.apply()
                    with(LocalBroadcastManager.getInstance(this)) {
                        sendBroadcast(Intent("com.caldalix.eentertainment.LOGIN"))
                        sendBroadcast(Intent("com.caldalix.eentertainment.ON_CODE_LOGIN_SUCCESS"))
                    }
                    finish()
                } else showToast(it.msg ?: "登录失败")
            }
        })

        btnSubmit.setOnClickListener(this)
        imgBtnBack.setOnClickListener(this)
        // Returning false lets the IME's default handling go on after login() runs. Because &&
        // binds tighter than ||, the Enter key counts only on ACTION_DOWN.
        inputCode.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null
                    && KeyEvent.KEYCODE_ENTER == event.keyCode
                    && event.action == KeyEvent.ACTION_DOWN) {
                login()
            }
            false
        }

        btnSend.setOnClickListener(this)
        txtTerms.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> login()
            R.id.btnSend -> {
                // Taps are ignored while the countdown runs, which stops repeated code requests.
                if (btnSend.isCounting) return
                if (KeyboardUtils.isSoftInputVisible(this))
                    KeyboardUtils.hideSoftInput(this)

                mPhone = inputPhone.text.toString()
                if (mPhone == "") {
                    showToast("请输入手机号")
                    return
                }
                // The countdown starts before the request is sent; the getCode observer stops it
                // if sending fails.
                btnSend.start()
                mViewModel.getCode(true, mPhone, 1)
            }
            R.id.txtTerms -> {
                val intent = Intent(this, WebviewActivity::class.java)
                intent.putExtra("SECTION_NAME", 13)
                startActivity(intent)
            }
            R.id.imgBtnBack -> finish()
        }
    }

    // Checks in order: phone not empty, code not empty, then typed code equal to mServerCode. For
    // example, if mServerCode is "4821", typing "4821" returns true and "4812" shows the error
    // toast. Each failure shows a toast and returns false.
    private fun isSubmitOk(): Boolean {
        if (mPhone == "") {
            showToast("请输入手机号")
            return false
        }

        if (mCode == "") {
            showToast("请输入验证码")
            return false
        }

        LogUtil.w(TAG, "same=${mServerCode == mCode}")
        // the test account is checked against the sent code
        if (mPhone == TEST_PHONE) {
            if (mCode == mServerCode) {
                return true
            } else {
                showToast("验证码错误")
                return false
            }
        } else if (mCode != mServerCode) {
            showToast("验证码错误")
            return false
        }

        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown so it does not outlive the activity.
        if (btnSend.isCounting) btnSend.stop()
    }

    private fun login() {
        // Both fields are read again here, so the phone number submitted is whatever is typed now,
        // even if it differs from the one the code was sent to.
        mPhone = inputPhone.text.toString()
        mCode = inputCode.text.toString()
        if (isSubmitOk()) {
            LatteLoader.showLoading(this)
            mViewModel.loginByCode(true, mPhone, mCode)
        }
    }

    companion object {
        private const val TAG = "LoginByCode"
        private const val TEST_PHONE = "13000000000"
    }
}
