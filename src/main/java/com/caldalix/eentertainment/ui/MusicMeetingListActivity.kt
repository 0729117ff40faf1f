package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MusicMeeting
import com.caldalix.eentertainment.data.adapter.MusicMeetingAdapter
import com.caldalix.eentertainment.data.net.GetProductsListModel
import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.viewmodel.MusicMeetingListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class MusicMeetingListActivity : RefreshPagingBaseActivity<MusicMeeting>(){

    private lateinit var mAdapter: MusicMeetingAdapter
    private lateinit var mViewModel: MusicMeetingListActivityViewModel

    override fun getMLayoutResId() = R.layout.common_activity_refresh_paging_list

    override fun initExtraView() {
        mTvToolbarTitle?.text = "音乐会"
    }

    override fun setLayoutManagerAndAdapter() {
        val width = this.resources.displayMetrics.widthPixels

        mAdapter = MusicMeetingAdapter(this.mList, width)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // This requests the controller's current page with a page size of 10.
        mViewModel.getMusicMeeting(true,mPageController.currentPage,10)
    }

    @SuppressLint("StaticFieldLeak")
    override fun initData() {
        mViewModel = ViewModelProviders.of(this).get(MusicMeetingListActivityViewModel::class.java)
        mViewModel.getMusicMeeting(false).observe(this, Observer<GetProductsListResponse> { response ->
            stopRefreshing()
            if (response?.success != true) return@Observer
            // The page count is updated even when the response has no data.
            mPageController.totalPages = response.totalPage

            val data = response.data?: return@Observer
            object : AsyncTask<List<GetProductsListModel>, Void, List<MusicMeeting>>(){
                override fun doInBackground(vararg p0: List<GetProductsListModel>): List<MusicMeeting> {
                    val list = arrayListOf<MusicMeeting>()
                    val list1 = p0[0] ?: return list
                    for (model in list1){
                        if (model == null) continue
                        // Null text fields become empty strings, so MusicMeeting always receives
                        // non-null text.
                        val musicMeeting = MusicMeeting(model.picUrl?:"",model.name?:"",model.introduction?:""
                                ,model.startTime?:"",model.productId,model.version,model.site?:"",model.productPrice,model.city?:"",model.venue?:"")
                        list.add(musicMeeting)
                    }
                    return list
                }

                override fun onPostExecute(result: List<MusicMeeting>?) {
                    result?:return
                    // The first page replaces the list. A later page appends, and an empty later
                    // page leaves the list untouched.
                    if (mPageController.isFirstPage){
                        mList.clear()
                        mList.addAll(result)
                        mLoadingLayout1?.showContent()
                        displayContent()
                        mAdapter.notifyDataSetChanged()
                    }else if (!result.isEmpty()){
                        // The start index is taken before appending. For example, 10 existing
                        // items plus 10 new ones gives notifyItemRangeInserted(10, 10).
                        val start = mList.size
                        mList.addAll(result)
                        mAdapter.notifyItemRangeInserted(start,result.size)
                    }
                }

            }.execute(data)
        })
    }
}
