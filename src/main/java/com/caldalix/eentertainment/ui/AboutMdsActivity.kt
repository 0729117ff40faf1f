/*
 * Shows a web page whose URL comes from AboutMdsActivityViewModel. initData subscribes to the URL
 * LiveData returned by getUrl(false, 0), and initViews sets up the WebView and then calls
 * getUrl(true, 0). Each non-null URL emitted is loaded into the WebView.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.webkit.WebViewClient

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.AboutMdsActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity

import kotlinx.android.synthetic.main.activity_about_mds.*

class AboutMdsActivity: SimpleBaseActivity() {

    override fun initData() {
        ViewModelProviders.of(this).get(AboutMdsActivityViewModel::class.java).also {
            it.getUrl(false, 0).observe(this, Observer {
                it?.let {
                    webView.loadUrl(it)
                }
            })
            mViewModel = it
        }
    }

    override fun initViews() {
        webView.apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
        }
        // mViewModel is lateinit and assigned in initData, so this line needs initData to have run
        // first; otherwise the access throws UninitializedPropertyAccessException.
        mViewModel.getUrl(true, 0)
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        webView.setOnLongClickListener { true }
    }

    private lateinit var mViewModel: AboutMdsActivityViewModel

    override fun getMLayoutResId(): Int = R.layout.activity_about_mds

}
