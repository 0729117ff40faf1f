/*
 * Shows a paged list of stars and hands the one the user taps back to the calling activity.
 * initData obtains the view model and observes the LiveData from getStar(false), and searchForMore
 * asks the view model for the current page. The observer records the page count, converts each
 * batch of network models to Star items on an AsyncTask, then either replaces the list or appends
 * to it. mAdapter and mViewModel are lateinit, so setLayoutManagerAndAdapter and initData must
 * both run before a response arrives or searchForMore is called.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.adapter.StarPickAdapter
import com.caldalix.eentertainment.data.net.GetStarListModel
import com.caldalix.eentertainment.data.net.GetStarListResponse
import com.caldalix.eentertainment.data.viewmodel.StarListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class StarListActivity : RefreshPagingBaseActivity<Star>() {
    
    companion object {
        /**
         * Key for the chosen star in the result intent; the click handler writes the same string
         * literally, so changing one without the other breaks the caller's lookup.
         */
        const val SELECTED_STAR = "SELECTED_STAR"
    }
    
    override fun initExtraView() {
        mTvToolbarTitle?.text = "明星"
    }
    
    override fun getMLayoutResId(): Int = R.layout.common_activity_refresh_paging_list
    
    private lateinit var mAdapter: StarPickAdapter
    override fun setLayoutManagerAndAdapter() {
        // Tapping an item finishes the activity with RESULT_OK and the star as an extra; the cast
        // requires Star to be Parcelable at runtime.
        mAdapter = StarPickAdapter(mList) {
            val intent = Intent()
            intent.putExtra("SELECTED_STAR", it as Parcelable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }
    
    override fun searchForMore() {
        // Requests the current page with a page size of 20. The return value is ignored, and the
        // list changes only through the observer registered in initData.
        mViewModel.getStar(true, mPageController.currentPage, 20)
    }
    
    private lateinit var mViewModel: StarListActivityViewModel
    override fun initData() {
        mViewModel = ViewModelProviders
                .of(this)
                .get(StarListActivityViewModel::class.java)
        // observe(this) ties the observer to the activity lifecycle, so updates are delivered only
        // while it is active and the observer is removed on destroy.
        mViewModel.getStar(false).observe(this@StarListActivity, object : Observer<GetStarListResponse> {
            override fun onChanged(response: GetStarListResponse?) {
                // Runs before the null check, so the refresh indicator stops even when the
                // response is null.
                stopRefreshing()
                response?.let { it ->
                    mPageController.totalPages = it.totalPage
                    it.data?.let { models ->
                        // Converts the network models into list items off the main thread
                        @Suppress("StaticFieldLeak")
                        object : AsyncTask<List<GetStarListModel>, Void, List<Star>>() {
                            override fun doInBackground(vararg p0: List<GetStarListModel>?): List<Star> {
                                val stars = mutableListOf<Star>()
                                // Null entries are skipped. A null picUrl becomes the text "null"
                                // through the string template, while a null starName becomes "".
                                p0[0]?.forEach {
                                    it?.let { model ->
                                        stars.add(Star(model.id,
                                                "${model.picUrl}",
                                                false,
                                                model.starName ?: "",
                                                false))
                                    }
                                }
                                return stars
                            }
    
                            override fun onPostExecute(stars: List<Star>?) {
                                stars?.let { its ->
                                    if (mPageController.isFirstPage) {
                                        mList.clear()
                                        mList.addAll(its)
                                        mLoadingLayout1?.showContent()
                                        displayContent()
                                        mAdapter.notifyDataSetChanged()
                                    } else if (!its.isEmpty()) {
                                        val oldSize = mList.size
                                        mList.addAll(its)
                                        mAdapter.notifyItemRangeInserted(oldSize, its.size)
                                    }
                                }
                            }
                        }.execute(models)
                    }
                }
    
            }
        })
    }
}
