/*
 * Shows a remote page in a web view: initData observes the URL from the view model and loads each
 * non-null value, and initViews configures the web view and then calls getUrl with true to request
 * the URL.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.view.View
import android.webkit.WebViewClient

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.ContactActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : SimpleBaseActivity() {
    override fun getMLayoutResId() = R.layout.activity_contact

    private lateinit var mViewModel: ContactActivityViewModel

    override fun initData() {
        mViewModel = ViewModelProviders.of(ContactActivity@this).get(ContactActivityViewModel::class.java)

        mViewModel.getUrl(false, 0).observe(ContactActivity@this, Observer {
            it?.let {
                webView.loadUrl(it)
            }
        })
    }

    override fun initViews() {
        // A WebViewClient keeps link navigation inside this web view instead of handing it to a
        // browser.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        mViewModel.getUrl(true, 0)

        // 屏蔽长按
        webView.setOnLongClickListener(object : View.OnLongClickListener {
            // Returning true consumes the long press, so no default selection or context menu
            // appears.
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
    }
}
