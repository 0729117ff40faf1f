/*
 * Shows nearby products in a two-column paged grid with pull-to-refresh, and opens the cart or the
 * login screen from the toolbar. initData gets a view model tied to this activity and observes the
 * data returned by getNearbyProduct(false). On each successful response it records the total page
 * count, converts the network models on a background thread, and then either replaces the list
 * (first page) or appends to it. searchForMore asks for the next page of 10. Its returned value is
 * ignored, so new pages show up only through the observer set in initData.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuItem
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NearbyProduct
import com.caldalix.eentertainment.data.adapter.NearbyProductAdapter
import com.caldalix.eentertainment.data.net.GetProductsListModel
import com.caldalix.eentertainment.data.viewmodel.NearbyProductListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class NearbyProductListActivity : RefreshPagingBaseActivity<NearbyProduct>() {
    private lateinit var mViewModel: NearbyProductListActivityViewModel
    private lateinit var mAdapter: NearbyProductAdapter


    override fun getMLayoutResId(): Int  = R.layout.common_activity_refresh_paging_list

    override fun initExtraView() {
        mTvToolbarTitle?.text = "周边产品"
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter is given mList itself, so the clears and adds in onPostExecute change what
        // it shows; the screen width in pixels is also passed in.
        mAdapter = NearbyProductAdapter(mList, resources.displayMetrics.widthPixels)
        mRecyclerView1.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // The page size is fixed at 10 and the page number comes from the shared page controller;
        // the first argument is true here and false in initData.
        mViewModel.getNearbyProduct(true, mPageController.currentPage, 10)
    }

    @SuppressLint("StaticFieldLeak")
    override fun initData() {
        // ViewModelProviders ties the view model to this activity, so it survives configuration
        // changes instead of being rebuilt.
        mViewModel = ViewModelProviders.of(this)[NearbyProductListActivityViewModel::class.java]
        mViewModel.getNearbyProduct(false).observe(this, Observer {
            // The refresh indicator stops on every response, including a null or failed one,
            // before success is checked.
            stopRefreshing()
            if(it?.success == true){
                // The page controller learns the total page count before the items are converted,
                // so paging limits are known even if data is null.
                mPageController.setTotalPages(it.totalPage)
                it.data?.let {list ->
                    object :AsyncTask<List<GetProductsListModel>,Void,List<NearbyProduct>>(){
                        override fun doInBackground(vararg params: List<GetProductsListModel>?): List<NearbyProduct> {
                            val retList = ArrayList<NearbyProduct>()
                            // Null source items are skipped and a null name becomes an empty
                            // string, so retList may be shorter than the response.
                            params[0]?.let {fromList ->
                                fromList.forEach {fromItem ->
                                    fromItem?.let {fromItemNotNull ->
                                        val fromName = fromItemNotNull.name ?: ""
                                        retList.add(NearbyProduct(fromItemNotNull.productId, fromItemNotNull.picUrl.toString(), fromName, fromItemNotNull.productPrice, fromItemNotNull.version))
                                    }
                                }
                            }
                            return retList
                        }

                        // Runs on the main thread, so it can safely change mList and notify the
                        // adapter.
                        override fun onPostExecute(result: List<NearbyProduct>?) {
                            result?.let {retList ->
                                if (mPageController.isFirstPage){
                                    mList.clear()
                                    mList.addAll(retList)
                                    mLoadingLayout1?.showContent()
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                }else{
                                    // An empty later page leaves both the list and the adapter
                                    // unchanged.
                                    if (retList.isEmpty()){
                                        return@let
                                    }else{
                                        // The insert starts at the old size; for example, with 10
                                        // items shown and 10 arriving, positions 10 to 19 are
                                        // announced as inserted.
                                        val lastIndex = mList.size
                                        mList.addAll(retList)
                                        mAdapter.notifyItemRangeInserted(lastIndex, retList.size)
                                    }
                                }
                            }
                        }
                    }.execute(list)
                }
            }
        })

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_right_corner_image, menu)
        // The first menu item gets the cart icon.
        menu?.getItem(0)?.setIcon(R.drawable.ic_cart)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.action ->{
                val context = this@NearbyProductListActivity
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                // A missing key reads as 0, so only a stored positive id counts as logged in and
                // opens the cart.
                val userId = sp.getInt("PK_USER_ID", 0)
                if (userId > 0){
                    startActivity(Intent(context, CartActivity::class.java))
                }else{
                    startActivity(Intent(context, LoginActivity::class.java))
                    // Only the login screen slides up, over a still background.
                    overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                }
            }
        }
        // The base class still handles the item after the cart or login screen starts.
        return super.onOptionsItemSelected(item)
    }

}
