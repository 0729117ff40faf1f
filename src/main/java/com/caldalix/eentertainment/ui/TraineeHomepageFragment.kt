/*
 * Shows a paged news list for one star inside an enclosing scrollable layout. initExtraView reads
 * the star and user ids, then observes the view model's response stream. Each successful response
 * sets the page controller's total page count. Its models are then mapped to News objects on a
 * background AsyncTask before they are written into the shared mList. getExtraData starts loading
 * through refresh, and searchForMore asks for the current page. The adapter created in
 * setLayoutManagerAndAdapter is notified after each list change, so it has to exist before the
 * first response is posted.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.net.GetStarNewsModel
import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.viewmodel.TraineeHomepageFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class TraineeHomepageFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper .ScrollableContainer {
    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list

    private var mStarId = 0
    private var mUserId = 0
    private lateinit var mViewModel: TraineeHomepageFragmentViewModel
    private lateinit var mAdapter: NewsAdapter2

    override fun initExtraView() {
        // With no arguments, or no STAR_ID key, the star id stays 0.
        arguments?.let { mStarId = it.getInt("STAR_ID") }
        // The user id falls back to 0 when no PK_USER_ID preference is stored; it goes out with
        // every page request.
        mUserId = PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getInt("PK_USER_ID", 0)
        // Pull-to-refresh is switched off, so loading starts from getExtraData rather than a
        // swipe.
        mSrl1.setEnableRefresh(false)
        // Nested scrolling is off; the list is handed to the enclosing layout through
        // getScrollableView instead.
        mRecyclerView1.isNestedScrollingEnabled = false


        mViewModel = ViewModelProviders.of(this).get(TraineeHomepageFragmentViewModel::class.java)
        // The stream returned by this call is the one observed; searchForMore throws away what its
        // own getNews call returns.
        mViewModel.getNews(false, 0, 0, 0, 0, 0, 0)
                .observe(this, object : Observer<GetStarNewsResponse> {
                    override fun onChanged(response: GetStarNewsResponse?) {
                        // Refreshing stops on every emission, and a null or failed response leaves
                        // the list as it was.
                        stopRefreshing()
                        if (response != null && response.success) {
                            mPageController.totalPages = response.totalPage

                            // Map the received models to News off the main thread
                            response.data?.let {
                                @Suppress("StaticFieldLeak")
                                object : AsyncTask<List<GetStarNewsModel>, Void, List<News>>() {
                                    override fun doInBackground(vararg params: List<GetStarNewsModel>?): List<News> {
                                        val list = mutableListOf<News>()
                                        params[0]?.let {
                                            for (model in it) {
                                                if (model != null) {
                                                    // A contentType of 2 stays 2, and any other value,
                                                    // such as 0 or 3, becomes 1. Null text fields become
                                                    // empty strings, the seventh and tenth arguments are
                                                    // fixed at 0, the ninth is fixed at "0:00", and
                                                    // isShowForVip 0 becomes true. Null models are
                                                    // skipped.
                                                    list.add(News(
                                                            if (model.contentType == 2) 2 else 1,
                                                            model.contentId,
                                                            model.hp.toString(),
                                                            model.title ?: "",
                                                            model.summary ?: "",
                                                            model.hits,
                                                            0,
                                                            model.createTime ?: "",
                                                            "0:00",
                                                            0,
                                                            model.author ?: "",
                                                            model.isShowForVip == 0,
                                                            model.videoUrl ?: "",
                                                            model.isLike,
                                                            model.likes))
                                                }
                                            }
                                        }
                                        return list
                                    }

                                    override fun onPostExecute(result: List<News>?) {
                                        result?.let {
                                            // A first page replaces the whole list and reveals the
                                            // content; later pages are appended.
                                            if (mPageController.isFirstPage) {
                                                mList.clear()
                                                mList.addAll(it)
                                                displayContent()
                                                mAdapter.notifyDataSetChanged()
                                            } else {
                                                // An empty later page leaves mList unchanged and
                                                // sends no notification.
                                                if (!it.isEmpty()) {
                                                    // The inserted range starts at the old size: with 20
                                                    // items and 10 new ones, positions 20 to 29 are
                                                    // announced.
                                                    val positionStart = mList.size
                                                    mList.addAll(it)
                                                    mAdapter.notifyItemRangeInserted(positionStart, it.size)
                                                }
                                            }
                                        }
                                    }
                                }.execute(it)
                            }

                        }
                    }
                })

    }

    override fun setLayoutManagerAndAdapter() {
        // The item callback is empty, so a tap changes no state in this fragment.
        mAdapter = NewsAdapter2(mList, resources.displayMetrics.widthPixels, {

        })



        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        // Passes the star id, 0, currentPage, 10 and the user id. The return value is dropped, so
        // the result reaches the list only through the observer set up in initExtraView.
        mViewModel.getNews(true, mStarId, 0, mPageController.currentPage, 10, mUserId, 1)
    }



    /**
     * Gives ScrollableHelper this RecyclerView, so the enclosing layout can tell how far the list
     * has scrolled.
     */
    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }

}
