/*
 * Shows a user's membership page: the avatar, the name and either a VIP state with expiry date or
 * a non-member state, plus links to agreement and benefit pages. Profile data arrives as a
 * parcelable extra, and a view model's response updates its expiry date and redraws the VIP state.
 * A local broadcast sent after a VIP purchase makes the receiver ask the view model for the info
 * again using the stored user id. The receiver is registered in initViews and unregistered in
 * onDestroy.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.view.View

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PersonalInfo
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.viewmodel.VipCenterActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity

import kotlinx.android.synthetic.main.activity_vip_center.*

class VipCenterActivity : SimpleBaseActivity(), View.OnClickListener {

    // Stays null when the intent lacks the extra; then no profile views are filled and responses
    // are ignored.
    private var mPersonalInfo: PersonalInfo? = null
    // Falls back to 0 when no id has been stored.
    private var mUserId = 0
    private lateinit var mViewModel: VipCenterActivityViewModel
    private val mReceiver = MyReceiver()

    override fun getMLayoutResId(): Int {
        return R.layout.activity_vip_center
    }

    override fun initData() {
        mPersonalInfo = intent.getParcelableExtra("PERSONAL_INFO")
        mUserId = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(VipCenterActivityViewModel::class.java)
        // The observer is bound to this activity's lifecycle, so it only delivers while the screen
        // is active.
        mViewModel.getPersonalInfo(false)
            .observe(this, object : Observer<GetUserInfoResponse> {
                override fun onChanged(response: GetUserInfoResponse?) {
                    if (response != null && response.success) {
                        val getUserInfoModel = response.data
                        // Only a successful response with data changes anything; failures leave
                        // the current display untouched.
                        if (getUserInfoModel != null && mPersonalInfo != null) {
                            // A missing expiry becomes an empty string, so the deadline text shows
                            // no date rather than "null".
                            mPersonalInfo!!.memberExpire = getUserInfoModel.memberExpire ?: ""
                            displayVipView(mPersonalInfo!!)
                        }
                    }
                }
            })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "会员中心"

        // Relies on initData having run first to load mPersonalInfo.
        if (mPersonalInfo != null) {
            Glide.with(this)
                .load(mPersonalInfo!!.avatar)
                .into(imgAvatar)
            txtName.text = mPersonalInfo!!.nickName

            // Non-members get the grey crown, a purchase label and a hidden deadline; INVISIBLE
            // keeps the space in the layout.
            if (mPersonalInfo!!.isVip) {
                displayVipView(mPersonalInfo!!)
            } else {
                imgLvl.setImageResource(R.drawable.icon_crown_grey_68)
                btnOpen.text = "立即开通"
                txtDeadline.visibility = View.INVISIBLE
            }
        }

        btnOpen.setOnClickListener(this)
        txtVipServiceAgreement.setOnClickListener(this)
        txtPrivacyAgreement.setOnClickListener(this)
        txtUserAgreement.setOnClickListener(this)
        txtZhuanshuqiandao.setOnClickListener(this)
        txtMianfeilingqu.setOnClickListener(this)
        txtGaoqingtuxiazai.setOnClickListener(this)
        txtHuiyuanshipin.setOnClickListener(this)
        txtPaimingyouxian.setOnClickListener(this)
        txtFulix2.setOnClickListener(this)
        txtYouxiancanyu.setOnClickListener(this)
        txtZhuanshudanmu.setOnClickListener(this)

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_BUY_VIP_SUCCESS")
        // Paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter)
    }

    override fun onClick(view: View?) {
        // Each link passes its own fixed number to goToWeb; clicks on views not listed here are
        // ignored.
        when (view?.id) {
            R.id.btnOpen -> {
                startActivity(Intent(this, VipRenewalFeeActivity::class.java))
            }

            R.id.txtVipServiceAgreement -> goToWeb(11)
            R.id.txtPrivacyAgreement -> goToWeb(10)
            R.id.txtUserAgreement -> goToWeb(9)

            R.id.txtZhuanshuqiandao -> goToWeb(23)
            R.id.txtMianfeilingqu -> goToWeb(24)
            R.id.txtGaoqingtuxiazai -> goToWeb(25)
            R.id.txtHuiyuanshipin -> goToWeb(26)
            R.id.txtPaimingyouxian -> goToWeb(27)
            R.id.txtFulix2 -> goToWeb(28)
            R.id.txtYouxiancanyu -> goToWeb(29)
            R.id.txtZhuanshudanmu -> goToWeb(30)
        }
    }

    // Also called from the observer, so it must stay safe to run again after the views are set up.
    private fun displayVipView(personalInfo: PersonalInfo) {
        imgLvl.setImageResource(R.drawable.icon_crown_68)
        btnOpen.text = "点击续费"
        txtDeadline.visibility = View.VISIBLE
        txtDeadline.text = "您的会员将在${personalInfo.memberExpire}到期"
    }

    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_BUY_VIP_SUCCESS" -> {
                    // Asks again with true and the stored user id; the observer set up in initData
                    // redraws the VIP state when a successful response arrives.
                    mViewModel.getPersonalInfo(true, mUserId)
                }
            }
        }
    }

    // WebviewActivity reads the number from the "SECTION_NAME" extra as an Int.
    private fun goToWeb(section: Int) {
        startActivity(Intent(this, WebviewActivity::class.java).apply {
            putExtra("SECTION_NAME", section)
        })
    }
}
