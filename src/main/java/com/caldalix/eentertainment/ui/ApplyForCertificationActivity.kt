/*
 * Lets the user apply for one of three certification types: artist, trainee or institution.
 * onClick records the chosen type in mApplyType and refuses a type the user already holds, judged
 * from the PersonalInfo passed in the intent. For the remaining cases it either opens
 * CertifyArtist1Activity directly or first asks the view model whether an application is allowed.
 * The observer set up in initData handles that answer and opens the next screen with mApplyType,
 * so the type must be set before the request is made.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PersonalInfo
import com.caldalix.eentertainment.data.viewmodel.ApplyForCertificationActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader

import kotlinx.android.synthetic.main.activity_apply_for_certification.*

class ApplyForCertificationActivity : SimpleBaseActivity(), View.OnClickListener {
    private var mUserId = 0
    // Read by the observer when the server answer arrives, so it holds whichever image was tapped
    // last.
    private var mApplyType = APPLY_TYPE_ARTIST
    // If the extra is absent this stays null, every role comparison is false, and each tap goes
    // through the server check.
    private var mPersonalInfo: PersonalInfo? = null
    private lateinit var mViewModel: ApplyForCertificationActivityViewModel

    override fun getMLayoutResId() = R.layout.activity_apply_for_certification

    override fun initData() {
        mPersonalInfo = intent.getParcelableExtra("PERSONAL_INFO")
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(ApplyForCertificationActivityViewModel::class.java)
        // Opens the next screen only when the request succeeded and the answer allows an
        // application. Otherwise it shows the server's message, or an empty toast if there is
        // none.
        mViewModel.getResult(false, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                if (it.success && it.allowApplication) {
                    startActivity(Intent(this, CertifyArtist1Activity::class.java).apply {
                        putExtra(APPLY_TYPE, mApplyType)
                    })
                } else {
                    showToast(this, it.msg ?: "")
                }
            }
        })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "申请认证"
        imgArtist.setOnClickListener(this)
        imgTrainee.setOnClickListener(this)
        imgInstitution.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgArtist -> {
                mApplyType = APPLY_TYPE_ARTIST
                if (mPersonalInfo?.role == PersonalInfo.Companion.Role.ARTIST) {
                    showToast(this, "您已经是艺人")
                    return
                }
                // A trainee applying as an artist skips the server check and goes straight to the
                // certification screen.
                if (mPersonalInfo?.role == PersonalInfo.Companion.Role.TRAINEE) {
                    startActivity(Intent(this, CertifyArtist1Activity::class.java).apply {
                        putExtra(APPLY_TYPE, mApplyType)
                    })
                } else {
                    LatteLoader.showLoading(this)
                    mViewModel.getResult(true, mUserId)
                }
            }
            R.id.imgTrainee -> {
                mApplyType = APPLY_TYPE_TRAINEE
                if (mPersonalInfo?.role == PersonalInfo.Companion.Role.TRAINEE) {
                    showToast(this, "您已经是练习生")
                    return
                }
                LatteLoader.showLoading(this)
                mViewModel.getResult(true, mUserId)
            }
            R.id.imgInstitution -> {
                mApplyType = APPLY_TYPE_INSTITUTION
                if (mPersonalInfo?.role == PersonalInfo.Companion.Role.INSTITUTION) {
                    showToast(this, "您已经是机构")
                    return
                }
                LatteLoader.showLoading(this)
                mViewModel.getResult(true, mUserId)
            }
        }
    }

    // These codes travel as the APPLY_TYPE extra. CertifyArtist1Activity receives them for every
    // type, including institution (3).
    companion object {
        const val APPLY_TYPE_ARTIST = 1
        const val APPLY_TYPE_TRAINEE = 2
        const val APPLY_TYPE_INSTITUTION = 3
        const val APPLY_TYPE = "APPLY_TYPE"
    }

}
