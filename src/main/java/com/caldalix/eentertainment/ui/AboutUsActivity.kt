/*
 * Shows the app version and a customer service phone number, and routes taps on three rows to
 * feedback, a company info web page and the dialer. initData observes the phone LiveData from
 * AboutUsActivityViewModel and stores each non-null value in mPhone and in the text view.
 * initViews then calls getCustomerService(true) and registers the click handlers.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.view.View

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.AboutUsActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.util.AppUtils

import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity: SimpleBaseActivity(), View.OnClickListener {

    override fun initData() {
        ViewModelProviders.of(this).get(AboutUsActivityViewModel::class.java).also {
            it.getCustomerService(false).observe(this, Observer {
                it?.let {
                    mPhone = it
                    txtPhone.text = it
                }
            })
            mViewModel = it
        }
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "关于我们"
        txtVersion.text = "版本号：v${AppUtils.getVersionName(this)}"
        // Relies on initData having already assigned the lateinit mViewModel.
        mViewModel.getCustomerService(true)
        constraintLayoutOpinion.setOnClickListener(this)
        constraintLayoutCompanyInfo.setOnClickListener(this)
        constraintLayoutCall.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.constraintLayoutOpinion -> {
                startActivity(Intent(this, OpinionActivity::class.java))
            }
            R.id.constraintLayoutCompanyInfo -> {
                val intent = Intent(this, WebviewActivity::class.java).apply {
                    putExtra("SECTION_NAME", 12)
                }
                startActivity(intent)
            }
            R.id.constraintLayoutCall -> {
                // mPhone starts empty and is only filled by the observer, so a tap before the
                // number arrives does nothing.
                if (mPhone.isEmpty()) { return }
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${mPhone}")
                }
                startActivity(intent)
            }
        }
    }

    override fun getMLayoutResId(): Int = R.layout.activity_about_us

    private var mPhone = ""
    private lateinit var mViewModel: AboutUsActivityViewModel
}
