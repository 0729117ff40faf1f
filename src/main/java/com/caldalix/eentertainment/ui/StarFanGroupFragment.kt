/*
 * Shows a star's fan groups as a paged list inside a scrollable container, with pull-to-refresh
 * turned off. initExtraView reads the star id, attaches one observer to the view model's fan-group
 * LiveData and registers a local broadcast receiver. searchForMore then asks the same view model
 * for pages of 10 for that star. Each successful page is mapped to FanGroup rows on a background
 * thread and either replaces the list or is appended to it. The adapter's callback records one
 * group, so that a rename broadcast can redraw just that row.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanGroup
import com.caldalix.eentertainment.data.adapter.FanGroupAdapter
import com.caldalix.eentertainment.data.net.GetStationMastersModel
import com.caldalix.eentertainment.data.net.GetStationMastersResponse
import com.caldalix.eentertainment.data.viewmodel.StarFanGroupFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class StarFanGroupFragment : RefreshPagingBaseFragment<FanGroup>(), ScrollableHelper.ScrollableContainer {
    override fun getLayoutId(): Int = R.layout.fragment_star_fan_group
    override fun initExtraView() {
        // If there are no arguments or no STAR_ID key, the star id stays 0.
        mStarId = arguments?.getInt("STAR_ID") ?: 0
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        mSrl1.setEnableRefresh(false)
        // Nested scrolling is turned off on the list, which is handed to the outer scrollable
        // layout through getScrollableView.
        mRecyclerView1.isNestedScrollingEnabled = false
        val viewModel = ViewModelProviders.of(this).get(StarFanGroupFragmentViewModel::class.java)
        // Every response stops the refresh indicator first, and a null response does nothing else.
        viewModel.getFanGroup(false, 0, 0, 0).observe(this, Observer<GetStationMastersResponse> {
            stopRefreshing()
            if (it != null) {
                if (it.success) {
                    mPageController.totalPages = it.totalPage
                    if (it.data == null) {
                        // A success with no data empties the list only when it answers the first
                        // page, so a later page with no data leaves the earlier rows in place.
                        if (mPageController.isFirstPage) {
                            mList.clear()
                            displayContent()
                            mAdapter.notifyDataSetChanged()
                        }
                    } else {
                        it.data?.let { data ->
                            @Suppress("StaticFieldLeak")
                            object : AsyncTask<List<GetStationMastersModel>, Void, List<FanGroup>>() {
                                override fun doInBackground(vararg p0: List<GetStationMastersModel>?): List<FanGroup> {
                                    val result = ArrayList<FanGroup>()
                                    p0[0]?.forEach { datum ->
                                        datum?.let {
                                            // Null entries are skipped, the first FanGroup
                                            // argument is always empty, and a null topic name
                                            // becomes empty.
                                            result.add(FanGroup("", datum.topicName ?: "", datum.topicId))
                                        }
                                    }
                                    return result
                                }

                                // AsyncTask runs this on the main thread, so mList and the adapter
                                // change only here. A first page replaces everything. A later page
                                // appends: with 10 rows shown and 10 new ones, this calls
                                // notifyItemRangeInserted(10, 10). An empty later page changes
                                // nothing.
                                override fun onPostExecute(result: List<FanGroup>?) {
                                    result?.let {
                                        if (mPageController.isFirstPage) {
                                            mList.clear()
                                            mList.addAll(it)
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else {
                                            if (it.isNotEmpty()) {
                                                val previousSize = mList.size
                                                mList.addAll(it)
                                                mAdapter.notifyItemRangeInserted(previousSize, it.size)
                                            }
                                        }
                                    }
                                }
                            }.execute(data)
                        }
                    }
                } else {
                    // On failure, only a first-page request clears the list, so loaded rows
                    // survive a failed later page.
                    if (mPageController.isFirstPage) {
                        mList.clear()
                        displayContent()
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
        // Kept so that searchForMore requests further pages from the same instance that feeds the
        // observer above.
        mViewModel = viewModel
        val intentFilter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_EDIT_GROUP_NAME")
            addAction("com.caldalix.eentertainment.ON_DISMISS_GROUP")
        }
        // This is paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {
        // The callback stores whichever group the adapter reports, and the rename broadcast later
        // matches against it by id.
        mAdapter = FanGroupAdapter(mList) { mTargetFanGroup = it }
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        // Page size is 10, and the page number comes from the base class's page controller.
        mViewModel.getFanGroup(true, mStarId, mPageController.currentPage, 10)
    }

    override fun getScrollableView(): RecyclerView = mRecyclerView1

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_EDIT_GROUP_NAME" -> {
                    mTargetFanGroup?.let {
                        // Only the last group reported by the adapter is checked. A missing
                        // IK_GROUP_ID reads as 0 and matches only a group whose id is 0.
                        if (intent.getLongExtra("IK_GROUP_ID", 0L) == it.id) {
                            it.name = intent.getStringExtra("IK_GROUP_NAME")
                            // Only the renamed row is redrawn, and the rest of the list is
                            // untouched.
                            mAdapter.notifyItemChanged(mList.indexOf(it))
                        }
                    }
                }
                "com.caldalix.eentertainment.ON_DISMISS_GROUP" -> {
                    // A dismissed group may sit in any loaded page, so the whole list is reloaded
                    // from the first page.
                    refresh()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver stays registered until destroy, so broadcasts that arrive while the
        // fragment is stopped are still handled.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    /**
     * The receiver is created once at construction, so the same instance is registered and later
     * unregistered.
     */
    private val mReceiver = MyReceiver()
    private var mStarId: Int = 0
    private var mUserId: Int = 0
    private lateinit var mViewModel: StarFanGroupFragmentViewModel
    /**
     * Null until the adapter reports a group, and rename broadcasts are ignored until then.
     */
    private var mTargetFanGroup: FanGroup? = null
    lateinit var mAdapter: FanGroupAdapter
}
