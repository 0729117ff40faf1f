/*
 * Shows the signed-in user's products in a two-column paged grid, lets the user pick several of
 * them in an edit mode and delete them, and opens AddProductActivity to add new ones. Paging
 * results arrive through a LiveData from the view model. An AsyncTask turns them into
 * ManageProduct items, which are then written into the shared mList and pushed to the adapter. The
 * edit-mode flag, mList and mSelectedProductList are shared state: the mode is copied onto every
 * item, and the selection is cleared after each first-page load and each successful delete.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ManageProduct
import com.caldalix.eentertainment.data.adapter.ManageProductAdapter
import com.caldalix.eentertainment.data.net.GetMyProductsListModel
import com.caldalix.eentertainment.data.viewmodel.ManageProductActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

class ManageProductActivity : RefreshPagingBaseActivity<ManageProduct>(), View.OnClickListener {

    /**
     * Kept in step with each item's isSelected flag by the adapter callback. getSelectedProductIds
     * joins the ids with commas, so ids 3 and 7 become "3,7".
     */
    private val mSelectedProductList: ArrayList<ManageProduct> = ArrayList()
    private lateinit var mViewModel: ManageProductActivityViewModel
    private var mIsEditMode = false
    /**
     * Set when a delete is confirmed, so that the delete observer can switch the same menu item
     * back out of edit mode.
     */
    private var mMenuItem: MenuItem? = null
    /**
     * Falls back to 0 when the preference has never been stored.
     */
    private var mUserId = 0
    private lateinit var mAdapter: ManageProductAdapter

    override fun getMLayoutResId(): Int {
        return R.layout.activity_manage_product
    }

    private fun getSelectedProductIds(): String {
        return mSelectedProductList.map { it.id }.joinToString(",")
    }

    override fun initExtraView() {
        mTvToolbarTitle?.text = "商品管理"
        findViewById<Button>(R.id.btnAdd).setOnClickListener(this)
    }

    override fun setLayoutManagerAndAdapter() {
        val displayMetrics = resources.displayMetrics
        // The contains checks keep the selection free of duplicates, and remove only runs for
        // items that are present.
        mAdapter = ManageProductAdapter(mList, displayMetrics.widthPixels) {
            if (it.isSelected) {
                if (!mSelectedProductList.contains(it)) {
                    mSelectedProductList.add(it)
                }
            } else {
                if (mSelectedProductList.contains(it)) {
                    mSelectedProductList.remove(it)
                }
            }
        }
        mRecyclerView1.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Requests the current page with a page size of 10.
        mViewModel.getManageProduct(true, mUserId, mPageController.currentPage, 10)
    }

    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(ManageProductActivityViewModel::class.java)
        mViewModel.getManageProduct(false).observe(this, Observer {
            // Runs before the null and success checks, so the refresh indicator also stops for
            // empty or failed results.
            stopRefreshing()
            if (it == null) return@Observer
            if (it.success) {
                mPageController.totalPages = it.totalPage
                it.data?.let {
                    @SuppressLint("StaticFieldLeak")
                    val task = object : AsyncTask<List<GetMyProductsListModel?>?, Void, List<ManageProduct>>() {
                        override fun doInBackground(vararg lists: List<GetMyProductsListModel?>?): List<ManageProduct> {
                            val result = arrayListOf<ManageProduct>()
                            // Null entries are skipped, and a null name becomes an empty string.
                            lists[0]?.forEach {
                                if (it != null) {
                                    val product = ManageProduct(it.productId, it.picUrl.toString(), it.name
                                            ?: "", it.productPrice, it.version)
                                    result.add(product)
                                }
                            }
                            return result
                        }

                        override fun onPostExecute(products: List<ManageProduct>?) {
                            products?.let {
                                // Items that arrive while in edit mode are shown in edit mode too.
                                products.forEach { it.isEditMode = mIsEditMode }
                                // The first page replaces the whole list and drops the old
                                // selection. Later pages are appended, and only the new range is
                                // notified: with 10 items already shown and 10 more added, the
                                // call is notifyItemRangeInserted(10, 10).
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mSelectedProductList.clear()
                                    mList.addAll(products)
                                    mLoadingLayout1?.showContent()
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else {
                                    if (it.isNotEmpty()) {
                                        val oldListSize = mList.size
                                        mList.addAll(products)
                                        mAdapter.notifyItemRangeInserted(oldListSize, it.size)
                                    }
                                }
                            }
                        }
                    }
                    task.execute(it)
                }
            }
        })
        // On a successful delete, each selected item is removed from mList. The item's position is
        // read before removal, so the adapter is told which slot it left. Then the selection is
        // cleared and edit mode is switched off through the stored menu item.
        mViewModel.delete(false).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    mSelectedProductList.forEach {
                        if (mList.contains(it)) {
                            val position = mList.indexOf(it)
                            mList.remove(it)
                            mAdapter.notifyItemRemoved(position)
                            displayContent()
                        }
                    }
                    mSelectedProductList.clear()
                    mMenuItem?.let {
                        changeMode(it)
                    }
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_right_corner_image, menu)
        menu?.let {
            menu.getItem(0)?.setIcon(R.drawable.icon_delete_64_575757)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if (it.itemId == R.id.action) {
                // A tap with items selected in edit mode asks for confirmation before deleting. In
                // any other case it only toggles the mode, so a tap in edit mode with nothing
                // selected just leaves edit mode.
                if (mIsEditMode && mSelectedProductList.isNotEmpty()) {
                    AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("确认删除这${mSelectedProductList.size}项商品？")
                            .setPositiveButton("确定") { dialog, which ->
                                mMenuItem = it
                                LatteLoader.showLoading(this)
                                mViewModel.delete(true, mUserId, getSelectedProductIds())
                            }
                            .setNegativeButton("取消") { dialog, which ->
                            }
                            .show()
                } else {
                    changeMode(it)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAdd -> {
                val intent = Intent(this, AddProductActivity::class.java)
                // Request code 1 is the code that onActivityResult checks before refreshing.
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    /**
     * 状态改变
     */
    private fun changeMode(item: MenuItem) {
        mIsEditMode = !mIsEditMode
        if (mIsEditMode) {
            item.title = "完成"
            // Passing 0 removes the icon, so only the title is shown while editing.
            item.setIcon(0)
            val button = findViewById<Button>(R.id.btnAdd)
            button.visibility = View.INVISIBLE
        } else {
            item.title = "编辑"
            item.setIcon(R.drawable.icon_delete_64_575757)
            val button = findViewById<Button>(R.id.btnAdd)
            button.visibility = View.VISIBLE
        }
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<List<ManageProduct>, Void, Unit>() {
            override fun doInBackground(vararg lists: List<ManageProduct>) {
                lists.forEach {
                    it.forEach {
                        // mIsEditMode is read on the background thread when the task runs, after
                        // the flip above.
                        it.isEditMode = mIsEditMode
                    }
                }
            }

            override fun onPostExecute(result: Unit?) {
                mAdapter.notifyDataSetChanged()
            }
        }
        // A copy of the list is passed, so changes to mList during the task do not affect the
        // loop. The items themselves are shared, so the flags land on the objects the adapter
        // shows, and onPostExecute then redraws them.
        task.execute(ArrayList(mList))
    }
}
