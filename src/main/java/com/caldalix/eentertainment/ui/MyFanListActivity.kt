/*
 * Shows the fans of the user whose id is stored under PK_USER_ID as a paged, refreshable list,
 * filling in the hooks of RefreshPagingBaseActivity. initData registers a single observer on the
 * view model; each successful response sets the total page count. An AsyncTask then maps the
 * GetUserFanModel items to MyFan rows in the background and, on the main thread, either replaces
 * the shared mList or appends to it. setLayoutManagerAndAdapter must run before the first response
 * is handled, because onPostExecute uses the lateinit mAdapter.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MyFan
import com.caldalix.eentertainment.data.adapter.MyFanAdapter
import com.caldalix.eentertainment.data.net.GetUserFanModel
import com.caldalix.eentertainment.data.viewmodel.MyFanListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class MyFanListActivity : RefreshPagingBaseActivity<MyFan>() {

    private lateinit var mViewModel: MyFanListActivityViewModel
    private var mUserId = 0
    private lateinit var mAdapter: MyFanAdapter

    override fun getMLayoutResId() = R.layout.common_activity_refresh_paging_list

    override fun initData() {

        // Falls back to 0 when no id has been stored, and searchForMore sends this value as the
        // user id.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(MyFanListActivityViewModel::class.java)
        val viewModel = mViewModel
        // Refreshing stops on every emission, even a null or failed one. searchForMore ignores the
        // return value of its own call, so this observer is the only place in this class that
        // handles responses.
        viewModel.getMyFanList(false, 0, 0, 0).observe(this, Observer { myFanResponse->
            stopRefreshing()
            if (myFanResponse!=null && myFanResponse.success){
                // Set before the data check, so the page count still updates when data is null.
                mPageController.setTotalPages(myFanResponse.totalPage)
                val myFanList = myFanResponse.data
                if (myFanList !=null) {
                    // Map the response models to list items off the main thread
                    @Suppress("StaticFieldLeak")
                    object : AsyncTask<List<GetUserFanModel>, Void, List<MyFan>>() {
                        override fun doInBackground(vararg dreamReports: List<GetUserFanModel>): List<MyFan> {
                            val dreams = ArrayList<MyFan>()
                            // execute passes a single list, so only the first vararg is read.
                            dreamReports[0]?.let {dreamReportsInBackground->
                                for (dreamReport in dreamReportsInBackground) {
                                    dreamReport?.let {
                                        // A null entry is skipped, and a null url, name or
                                        // synopsis becomes an empty string.
                                        dreams.add(MyFan(it.userId,
                                        it.userUrl?:"",
                                        it.userName?:"",
                                        it.synopsis?:""))
                                    }
                                }
                            }
                            return dreams
                        }

                        override fun onPostExecute(dreams: List<MyFan>?) {
                            if (dreams!=null) {
                                // The first page replaces every row, so a refresh drops the pages
                                // loaded earlier. An empty first page still clears the list and
                                // shows the content view.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(dreams)
                                    mLoadingLayout1?.showContent()
                                    displayContent()

                                    mAdapter.notifyDataSetChanged()
                                } else if (dreams.isNotEmpty()) {
                                    // Appending keeps the earlier rows in place. With 15 rows
                                    // shown and 15 new ones, rows 15 to 29 are reported as
                                    // inserted.
                                    val positionStart = mList.size
                                    val itemCount = dreams.size
                                    mList.addAll(dreams)
                                    mAdapter.notifyItemRangeInserted(positionStart, itemCount)
                                }
                            }
                        }
                    }.execute(myFanList)
                }
            }
        })
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter holds mList itself, so each change to mList must be followed by a notify
        // call to reach the screen.
        mAdapter = MyFanAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Pages are requested 15 items at a time, using the page number the page controller
        // reports.
        mViewModel.getMyFanList(true, mUserId, mPageController.getCurrentPage(), 15)
    }

    override fun initExtraView() {
        mTvToolbarTitle?.text = "我的粉丝"
    }
}
