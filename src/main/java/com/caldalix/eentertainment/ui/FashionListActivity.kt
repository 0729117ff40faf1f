/*
 * Builds a fashion screen by chaining three view-model loads. The banner observer adds one item
 * and requests images. The images observer appends them and requests special topics, and that
 * observer appends again and shows the content. mList therefore ends up ordered banner, images,
 * topics. The follow-up requests pass the user id read from default preferences, while the
 * observed initial calls pass 0.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Fashion
import com.caldalix.eentertainment.data.adapter.FashionAdapter2
import com.caldalix.eentertainment.data.viewmodel.FashionListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

/**
 * 时尚单品列表页
 */
class FashionListActivity : RefreshPagingBaseActivity<Fashion>(), View.OnClickListener {

    private lateinit var mViewModel: FashionListActivityViewModel
    private lateinit var mAdapter: FashionAdapter2

    /**
     * This stays 0 until initData reads the preference.
     */
    private var mUserId: Int = 0

    override fun initViews() {
        mSrl1 = findViewById(R.id.srl1)
        mLoadingLayout1 = findViewById(R.id.loadingLayout1)
        mRecyclerView1 = findViewById(R.id.recyclerView1)

        initExtraView()
        setLayoutManagerAndAdapter()

        // With both gestures disabled, swiping cannot start a refresh or a load-more.
        mSrl1.setEnableRefresh(false)
        mSrl1.setEnableLoadMore(false)

        // This runs only after the views and adapter are set up.
        refresh()
    }

    override fun initExtraView() {
        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener(this)
    }

    override fun setLayoutManagerAndAdapter() {

        // The adapter receives the screen width in pixels.
        val width = resources.displayMetrics.widthPixels
        mAdapter = FashionAdapter2(mList, width)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        mViewModel.getBanners(true, mUserId)
    }

    override fun initData() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key yields 0.
        mUserId = prefs.getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(FashionListActivityViewModel::class.java)

        mViewModel.getBanners(false, 0).observe(this, Observer {
            it?.let {
                // The banner is added as a single element, while the later steps add whole lists.
                mList.add(it)
                mLoadingLayout1?.showContent()
                mAdapter.notifyDataSetChanged()
                // Images are requested only after a non-null banner arrives, so a null banner
                // stops the chain here.
                mViewModel.getImages(true, mUserId)
            }
        })

        mViewModel.getImages(false, 0).observe(this, Observer { list ->
            list?.let {
                mList.addAll(it)
                mAdapter.notifyDataSetChanged()
                mViewModel.getSpecialTopic(true, mUserId)
            }
        })

        mViewModel.getSpecialTopic(false, 0).observe(this, Observer { list ->
            list?.let {
                mList.addAll(it)
                mAdapter.notifyDataSetChanged()
                // Content is displayed only after the last step of the chain.
                displayContent()
            }
        })
    }

    /**
     * Only the back button is handled; it closes the activity.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBtnBack -> finish()
        }
    }

    override fun getMLayoutResId(): Int = R.layout.activity_fashion_list
}
