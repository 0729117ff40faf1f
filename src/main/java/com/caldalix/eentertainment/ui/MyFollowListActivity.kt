/*
 * Shows the users followed by the user whose id is stored under PK_USER_ID, as a paged,
 * refreshable list on RefreshPagingBaseActivity. initData registers one observer on the view
 * model. Each successful response stores the total page count and starts an AsyncTask. The task
 * turns the GetMyAttentionModel items into MyFollow rows in the background, including a role taken
 * from isStar and the record id, then replaces or appends to the shared mList on the main thread.
 * mAdapter is lateinit and is set in setLayoutManagerAndAdapter, so that hook must run before any
 * response is handled.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MyFollow
import com.caldalix.eentertainment.data.adapter.MyFollowAdapter
import com.caldalix.eentertainment.data.net.GetMyAttentionModel
import com.caldalix.eentertainment.data.viewmodel.MyFollowListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class MyFollowListActivity : RefreshPagingBaseActivity<MyFollow>() {

    private lateinit var mViewModel: MyFollowListActivityViewModel
    private var mUserId = 0
    private lateinit var mAdapter: MyFollowAdapter

    override fun getMLayoutResId() = R.layout.common_activity_refresh_paging_list

    override fun initData() {

        // Reads 0 when no id has been stored; that value is then sent as the user id by
        // searchForMore.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(MyFollowListActivityViewModel::class.java)
        val viewModel = mViewModel
        // Every emission stops the refresh indicator, including a null or unsuccessful one.
        // searchForMore discards the return value of its request, so responses are handled only
        // here.
        viewModel.getMyFollowList(false, 0, 0, 0).observe(this, Observer { myFollowResponse->
            stopRefreshing()
            if (myFollowResponse!=null && myFollowResponse.success){
                // Stored before the data is checked, so a response with null data still updates
                // the page count.
                mPageController.setTotalPages(myFollowResponse.totalPage)
                val myFollowList = myFollowResponse.data
                if (myFollowList !=null) {
                    // Map the response models to list items off the main thread
                    @Suppress("StaticFieldLeak")
                    object : AsyncTask<List<GetMyAttentionModel>, Void, List<MyFollow>>() {
                        override fun doInBackground(vararg dreamReports: List<GetMyAttentionModel>): List<MyFollow> {
                            val dreams = ArrayList<MyFollow>()
                            // Only the first vararg holds data, because execute passes exactly one
                            // list.
                            dreamReports[0]?.let {dreamReportsInBackground->
                                for (dreamReport in dreamReportsInBackground) {
                                    // Null entries are skipped, and null text fields become empty
                                    // strings.
                                    dreamReport?.let {
                                        val userId = it.userId
                                        val userUrl = it.userUrl?:""
                                        val userName = it.userName?:""
                                        val synopsis = it.synopsis?:""
                                        // 0 maps to USER and 1 to STAR; any other value, such as 2
                                        // or -1, falls to TRAINEE.
                                        val role = when(it.isStar){
                                            0 -> MyFollow.Role.USER
                                            1 -> MyFollow.Role.STAR
                                            else -> MyFollow.Role.TRAINEE
                                        }
                                        // The record id is kept on the row next to userId.
                                        val id = it.id
                                        dreams.add(MyFollow(userId, userUrl, userName, synopsis, role, id))
                                    }
                                }
                            }
                            return dreams
                        }

                        override fun onPostExecute(dreams: List<MyFollow>?) {
                            if (dreams!=null) {
                                // A first page clears the existing rows before adding the new
                                // ones, so a refresh drops the pages loaded before it. This
                                // happens even when the page is empty.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(dreams)
                                    mLoadingLayout1?.showContent()
                                    displayContent()

                                    mAdapter.notifyDataSetChanged()
                                } else if (dreams.isNotEmpty()) {
                                    // Positions are counted before the append. With 15 rows shown
                                    // and 10 new ones, positions 15 to 24 are reported as
                                    // inserted.
                                    val positionStart = mList.size
                                    val itemCount = dreams.size
                                    mList.addAll(dreams)
                                    mAdapter.notifyItemRangeInserted(positionStart, itemCount)
                                }
                            }
                        }
                    }.execute(myFollowList)
                }
            }
        })
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter is built over mList itself, so a row added to mList only shows once the
        // matching notify call runs.
        mAdapter = MyFollowAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Asks for 15 items per page, at the page number the page controller currently holds.
        mViewModel.getMyFollowList(true, mUserId, mPageController.getCurrentPage(), 15)
    }

    override fun initExtraView() {
        mTvToolbarTitle?.text = "我的关注"
    }
}
