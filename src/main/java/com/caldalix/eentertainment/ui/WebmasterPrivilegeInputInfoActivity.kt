/*
 * Collects a name, a phone number and an ID card number for a webmaster application, checks them
 * in order, and passes them as extras to WebmasterUploadDocActivity. A local broadcast of the
 * application-submitted action finishes this screen.
 */
package com.caldalix.eentertainment.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.view.View

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.isCellphoneNumber
import com.caldalix.eentertainment.util.isIdCardNumber
import com.caldalix.ui.showToast
import kotlinx.android.synthetic.main.activity_webmaster_privilege_input_info.*

class WebmasterPrivilegeInputInfoActivity : SimpleBaseActivity(),View.OnClickListener{

    private var mName=""
    private var mPhone=""
    private var mIdCard=""

    override fun getMLayoutResId(): Int {
        return R.layout.activity_webmaster_privilege_input_info
    }

    override fun initViews() {
        mTvToolbarTitle?.text="站长特权"
        btnNext.setOnClickListener(this)
        mReceiver= MyReceiver()
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, IntentFilter("com.caldalix.eentertainment.ON_WEBMASTER_APPLICATION_SUBMITTED"))
    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnNext->{
                // The fields are reread on every tap, and the checks stop at the first failure,
                // each with its own toast.
                mName=inputName.text.toString()
                mPhone=inputPhone.text.toString()
                mIdCard=inputIdCard.text.toString()
                // Only an exactly empty string is rejected, and input is not trimmed, so a name
                // made of spaces passes.
                if(mName==""){
                    showToast(this,"请输入真实姓名")
                    return
                }
                if(mPhone==""){
                    showToast(this,"请输入联系方式")
                    return
                }
                // This runs after the emptiness check, so an empty field gets the prompt to enter
                // a number rather than the format error.
                if(!mPhone.isCellphoneNumber()){
                    showToast(this,"手机号码不正确")
                    return
                }
                if(mIdCard==""){
                    showToast(this,"请输入身份证号")
                    return
                }
                if(!isIdCardNumber(mIdCard)){
                    showToast(this,"身份证号不正确")
                    return
                }
                val intent=Intent(this,WebmasterUploadDocActivity::class.java)
                intent.putExtra("MASTER_NAME",mName)
                intent.putExtra("MASTER_PHONE",mPhone)
                intent.putExtra("MASTER_ID_CARD",mIdCard)
                startActivity(intent)
            }
        }
    }

    // Set in initViews; onDestroy unregisters it, so this lateinit access relies on initViews
    // having run.
    private lateinit var mReceiver:MyReceiver

    inner class MyReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any non-null intent finishes the activity, because the filter registered in
            // initViews admits only the submitted action.
            if(context!=null&&intent!=null){
                finish()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }
}
