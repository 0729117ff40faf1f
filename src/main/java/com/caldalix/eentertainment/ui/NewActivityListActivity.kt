/*
 * Shows a paged list of new activities for the user id stored in the default shared preferences.
 * initData reads that id, gets the view model and observes the LiveData that getNewActivity
 * returns, and searchForMore asks for each page using the paging controller's current page. Each
 * response sets the total page count and turns its content models into NewActivity items on a
 * background AsyncTask. Back on the main thread, the first page replaces the shared mList and
 * later pages are appended to it, with the adapter told about the change.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NewActivity
import com.caldalix.eentertainment.data.adapter.NewActivityAdapter
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.viewmodel.NewActivityListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class NewActivityListActivity : RefreshPagingBaseActivity<NewActivity>() {

    override fun getMLayoutResId(): Int = R.layout.common_activity_refresh_paging_list

    private var mUserId = 0

    private lateinit var mViewModel: NewActivityListActivityViewModel

    private lateinit var mAdapter: NewActivityAdapter

    override fun initExtraView() {
        mTvToolbarTitle?.text = "最新活动"
    }

    override fun setLayoutManagerAndAdapter() {
        // The screen width in pixels goes to the adapter together with the same mList that
        // onPostExecute later fills, so the adapter reads that list in place.
        val width = resources.displayMetrics.widthPixels
        mAdapter = NewActivityAdapter(mList, width)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Pages are 10 items each. mViewModel is lateinit, so this relies on initData having set
        // it first.
        mViewModel.getNewActivity(true, mPageController.currentPage, 10, mUserId)
    }

    override fun initData() {

        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        // The id defaults to 0 when no user id is stored, and that 0 is then sent with every page
        // request.
        mUserId = preference.getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(NewActivityListActivityViewModel::class.java)
        // These zero arguments are only used to get the LiveData to observe. The page requests
        // come from searchForMore, which passes true, the page and the user id.
        mViewModel.getNewActivity(false,0,0,0)
                .observe(this, Observer {
                    // The spinner stops on every emission, so a null or failed response does not
                    // leave it running.
                    stopRefreshing()
                    if (it!=null && it.success) {
                        mPageController.totalPages = it.totalPage
                        it.data?.let { it1->

                            @SuppressLint("StaticFieldLeak")
                            val asyncTask = object :AsyncTask<List<GetCommoncontentListModel>,Void,List<NewActivity>>(){
                                override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<NewActivity> {
                                    val newActivityList:ArrayList<NewActivity> = ArrayList()
                                    // execute is called with one argument only, so the whole page
                                    // is at index 0. Null models are skipped, null text fields
                                    // become "", and the last flag is true only when contentPrice
                                    // is exactly 0.0.
                                    val models = p0[0]
                                    models?.let { listModel->
                                        listModel.forEach { model ->
                                            model?.let { newActivityList.add(NewActivity(model.hp.toString(),model.title?:"",model.summary?:"",model.createTime?:"",model.contentId,model.contentPrice == 0.0)) }
                                        }
                                    }
                                    return newActivityList
                                }

                                override fun onPostExecute(result: List<NewActivity>?) {
                                    result?.let {
                                        // The first page replaces the whole list and redraws it.
                                        // For example, with 10 items already shown, a later page
                                        // of 10 is added at positions 10 to 19 through
                                        // notifyItemRangeInserted(10, 10). An empty later page
                                        // changes nothing.
                                        if (mPageController.isFirstPage) {
                                            mList.clear()
                                            mList.addAll(result)
                                            mLoadingLayout1?.showContent()
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else {
                                            if (!result.isEmpty()) {
                                                val startPosition = mList.size
                                                mList.addAll(result)
                                                val itemCount  = result.size
                                                mAdapter.notifyItemRangeInserted(startPosition,itemCount)
                                            }
                                        }
                                    }
                                }
                            }
                            asyncTask.execute(it1)
                        }
                    }
                })
    }
}
