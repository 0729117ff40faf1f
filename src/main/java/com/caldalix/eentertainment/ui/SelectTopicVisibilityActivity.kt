/*
 * Shows a titled list of topic visibility choices. onCreate binds a RecyclerView to
 * TopicVisibilityAdapter over mList and subscribes to the view model's topic visibility data. It
 * then calls getTopicVisibility(true). Each non-null value the observer receives replaces mList's
 * contents and refreshes the adapter.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.TopicVisibility
import com.caldalix.eentertainment.data.adapter.TopicVisibilityAdapter
import com.caldalix.eentertainment.data.viewmodel.SelectTopicVisibilityActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity

class SelectTopicVisibilityActivity : BaseActivity() {

    private lateinit var mTvToolbarTitle: TextView
    private lateinit var mViewModel: SelectTopicVisibilityActivityViewModel
    private lateinit var mAdapter: TopicVisibilityAdapter

    /**
     * Filled only by the observer below, which clears it and copies each new non-null result into
     * it.
     */
    private val mList = ArrayList<TopicVisibility>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_topic_visibility)
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title)
        mTvToolbarTitle.text = "选择范围"
        mAdapter = TopicVisibilityAdapter(mList)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SelectTopicVisibilityActivity)
            adapter = mAdapter
        }

        mViewModel = ViewModelProviders.of(this).get(SelectTopicVisibilityActivityViewModel::class.java)
        // A null value is ignored, so the previously shown list stays on screen.
        mViewModel.getTopicVisibility(false).observe(this@SelectTopicVisibilityActivity, Observer {
            if (it != null) {
                mList.clear()
                mList.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        })

        // The return value is discarded, and this call comes only after the observer above is
        // registered.
        mViewModel.getTopicVisibility(true)
    }
}
