/*
 * Shows one piece of content in a WebView, chosen by a section number passed in the intent.
 * initData attaches an observer to the view model's news data. initViews uses mViewModel, so it
 * must run after initData; it configures the WebView and requests page 1, size 1, for that
 * section. The first returned item sets the toolbar title, and its content is loaded as a URL.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.viewmodel.WebviewActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity

class WebviewActivity : SimpleBaseActivity() {

    companion object {
        const val SECTION_NAME = "SECTION_NAME"
    }

    private lateinit var mViewModel: WebviewActivityViewModel
    /**
     * Defaults to 0 when the intent has no SECTION_NAME extra.
     */
    private var mSectionName = 0

    override fun getMLayoutResId(): Int = R.layout.activity_webview

    override fun initData() {
        mSectionName = intent.getIntExtra(SECTION_NAME, 0)

        mViewModel = ViewModelProviders.of(this).get(WebviewActivityViewModel::class.java)
            .apply {
                // Only the returned observable is used here; the fetching call with real arguments
                // is made in initViews.
                getNews(false, 0, 0, 0, 0)
                    .observe(this@WebviewActivity,
                        Observer<GetCommoncontentListResponse> { response ->
                            response?.apply {
                                if (success) {

                                    response.data?.apply {
                                        // An empty list, a null first item or an unsuccessful
                                        // response leaves the title and page unchanged.
                                        if (this.isNotEmpty()) {
                                            this[0]?.apply {
                                                mTvToolbarTitle?.text = title
                                                findViewById<WebView>(R.id.webView).loadUrl(
                                                    this.content
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                        })
            }

    }

    override fun initViews() {
        findViewById<WebView>(R.id.webView).apply {
            val webSettings: WebSettings = this.settings
            webSettings.javaScriptEnabled = true

            // With a client set, links that are followed load inside this WebView instead of going
            // to another app.
            webViewClient = WebViewClient()

            mViewModel.getNews(
                isFetch = true,
                sectionName = mSectionName,
                page = 1,
                pageSize = 1,
                userId = 0
            )
        }

        // Consume long clicks so the WebView shows no text selection or context menu
        findViewById<WebView>(R.id.webView).setOnLongClickListener { true }
    }
}
