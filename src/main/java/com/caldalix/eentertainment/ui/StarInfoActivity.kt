/*
 * Shows a star's profile: text fields, an avatar image and HTML content in a WebView, all for the
 * star id passed in the intent. initData registers an observer on the view model's LiveData that
 * fills every view when a non-null model arrives. initViews then configures the WebView and asks
 * for the info. initViews uses mViewModel, so it has to run after initData. The back button closes
 * the activity.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.view.View
import android.webkit.WebViewClient

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.GetStarInfoModel
import com.caldalix.eentertainment.data.viewmodel.StarInfoActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.setContent
import kotlinx.android.synthetic.main.activity_star_info.*

class StarInfoActivity : SimpleBaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Intent extra key holding the star's integer id.
         */
        const val STAR_ID = "STAR_ID"
    }

    override fun getMLayoutResId() = R.layout.activity_star_info

    private lateinit var mViewModel: StarInfoActivityViewModel

    private var mStarId = 0

    override fun initData() {
        // Defaults to 0 when the extra is missing.
        mStarId = intent.getIntExtra(STAR_ID, 0)
        mViewModel = ViewModelProviders.of(this).get(StarInfoActivityViewModel::class.java).apply {
            getInfo(false, 0).observe(this@StarInfoActivity, object : Observer<GetStarInfoModel?> {
                override fun onChanged(t: GetStarInfoModel?) {
                    t?.let {
                        tv_title.text = it.starName
                        tv_subtitle.text = it.profession
                        tv_value_english_name.text = it.englishName
                        tv_value_constellation.text = it.constellation
                        tv_value_blood_group.text = it.bloodGroup
                        // The height is shown with a "cm" suffix, so 170 is displayed as "170cm".
                        tv_value_height.text = "${it.height}cm"
                        tv_value_birthplace.text = it.birthplace
                        tv_value_birthday.text = it.dateOfBirth
                        tv_value_profession.text = it.profession

                        Glide.with(this@StarInfoActivity).load(it.otherimg)
                            .apply(GLIDE_OPTIONS_AVATAR)
                            .into(iv_main)

                        // A null starContent is passed as an empty string, so the WebView is still
                        // given content.
                        webView.setContent(it.starContent ?: "")
                    }
                }
            })
        }
    }

    override fun initViews() {
        // JavaScript is enabled before the content arrives, and the plain WebViewClient keeps page
        // navigation inside this WebView.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // The return value is not used; the result is delivered to the observer registered in
        // initData.
        mViewModel.getInfo(true, mStarId)

        imgBtnBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBtnBack -> {
                finish()
            }
        }
    }
}
