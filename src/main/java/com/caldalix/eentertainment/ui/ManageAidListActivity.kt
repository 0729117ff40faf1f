/*
 * Shows the current user's aid items as a paged list and lets the user toggle an edit mode to
 * select and delete items, or open the add screen. Each page arrives through the view model's
 * observed LiveData. An AsyncTask converts it from network models into ManageAid items and puts
 * them in the shared mList behind the adapter: the first page replaces the list and later pages
 * are appended. Checked items are tracked in mSelectedAidList through the adapter callback. A
 * confirmed delete sends their joined ids and, on success, removes them and leaves edit mode.
 * mViewModel is only assigned in initData, so paging and deleting rely on it having run.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ManageAid
import com.caldalix.eentertainment.data.adapter.ManageAidAdapter
import com.caldalix.eentertainment.data.net.GetMyProductsListModel
import com.caldalix.eentertainment.data.viewmodel.ManageAidListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import kotlinx.android.synthetic.main.activity_manage_aid_list.*

class ManageAidListActivity : RefreshPagingBaseActivity<ManageAid>(), View.OnClickListener {
    private lateinit var mAdapter: ManageAidAdapter
    private lateinit var mViewModel: ManageAidListActivityViewModel
    private var mUserId = 0
    private var mIsEditMode = false
    private var mMenuItem: MenuItem? = null
    // Holds exactly the items currently checked. It is cleared when the first page reloads and
    // after a successful delete, so stale items from a replaced list are not kept.
    private val mSelectedAidList = ArrayList<ManageAid>()

    private val selectedAidIds: String
        get() {
            // Items with ids 3 and 7 give "3,7". An empty selection gives an empty string, but
            // delete is only offered when the selection is non-empty.
            return mSelectedAidList.map { it.id }.joinToString(",")
        }

    override fun initExtraView() {
        mTvToolbarTitle?.text = "应援管理"
        btnAdd.setOnClickListener(this)
    }

    override fun getMLayoutResId(): Int = R.layout.activity_manage_aid_list

    override fun setLayoutManagerAndAdapter() {
        val screenWidth = resources.displayMetrics.widthPixels
        // Keeps mSelectedAidList in step with each item's isSelected flag. The contains checks
        // stop an item being added twice or removed when absent.
        mAdapter = ManageAidAdapter(mList, screenWidth, onItemCheckedChanged = {
            if (it.isSelected) {
                if (!mSelectedAidList.contains(it)) {
                    mSelectedAidList.add(it)
                }
            } else {
                if (mSelectedAidList.contains(it)) {
                    mSelectedAidList.remove(it)
                }
            }
        })
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Asks for the page the page controller is on, 10 items per page, for the stored user id.
        // This differs from the bare false call in initData, whose returned LiveData is the one
        // observed.
        mViewModel.getManageAid(true, mUserId, mPageController.currentPage, 10)
    }

    override fun initData() {
        // Falls back to 0 when no user id has been stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(ManageAidListActivityViewModel::class.java)
        mViewModel.getManageAid(false).observe(this, Observer {
            stopRefreshing()
            if (it != null && it.success) {
                // Stores the server's page count so the page controller knows how far paging can
                // go.
                mPageController.totalPages = it.totalPage
                val dataList = it.data

                if (dataList != null) {
                    // Converts the network models on a background thread and applies the result to
                    // the list on the main thread in onPostExecute. Null entries in the page are
                    // skipped.
                    object : AsyncTask<List<GetMyProductsListModel?>, Unit, List<ManageAid>>() {
                        override fun doInBackground(vararg p0: List<GetMyProductsListModel?>?): List<ManageAid> {
                            val list = ArrayList<ManageAid>()
                            p0[0]?.forEach {
                                if (it != null) {
                                    list.add(ManageAid(
                                            it.productId, it.picUrl.toString(),
                                            when (it.aidStatus) {
                                                // An aidStatus of 1 maps to FINISHED and 0 to
                                                // IN_PROGRESS. Any other value, for example 2, falls
                                                // through to UNSTARTED.
                                                1 -> {
                                                    ManageAid.Companion.AidState.FINISHED
                                                }
                                                0 -> {
                                                    ManageAid.Companion.AidState.IN_PROGRESS
                                                }
                                                else -> {
                                                    ManageAid.Companion.AidState.UNSTARTED
                                                }
                                            },
                                            it.saleEndTime ?: "", "", it.name ?: "",
                                            it.productPrice, it.percentage, it.version
                                    ))
                                }
                            }
                            return list
                        }

                        override fun onPostExecute(result: List<ManageAid>?) {
                            if (result != null) {
                                // New items take the current edit mode, so a page loaded while
                                // editing matches the rows already shown.
                                result.forEach { it.isEditMode = mIsEditMode }
                                // On the first page the list and the selection are replaced
                                // wholesale. A later page is appended and only the new range is
                                // announced. For example, with 10 rows shown and 10 results,
                                // notifyItemRangeInserted(10, 10). An empty later page changes
                                // nothing.
                                if (mPageController.isFirstPage()) {
                                    mList.clear()
                                    mSelectedAidList.clear()
                                    mList.addAll(result)
                                    mLoadingLayout1?.showContent()
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else {
                                    if (result.isNotEmpty()) {
                                        val curSize = mList.size
                                        mList.addAll(result)
                                        mAdapter.notifyItemRangeInserted(curSize, result.size)
                                    }
                                }
                            }
                        }

                    }.execute(dataList)
                }
            }
        })
        mViewModel.delete(false).observe(this, Observer {
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    // The index is read before removal, so the adapter is told which row actually
                    // disappeared.
                    for (aid in mSelectedAidList) {
                        if (mList.contains(aid)) {
                            val index = mList.indexOf(aid)
                            mList.remove(aid)
                            mAdapter.notifyItemRemoved(index)
                            displayContent()
                        }
                    }
                    mSelectedAidList.clear()
                    // mMenuItem is only set once a delete is confirmed, and deleting requires edit
                    // mode. So this toggle always switches edit mode off.
                    if (mMenuItem != null) {
                        changeMode(mMenuItem!!)
                    }
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_right_corner_image, menu)
        val menuItem = menu?.getItem(0)
        menuItem?.setIcon(R.drawable.icon_delete_64_575757)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.action -> {
                    // Deleting is only offered in edit mode with at least one item checked.
                    // Otherwise the same action toggles edit mode, so tapping it with nothing
                    // checked simply enters or leaves edit mode.
                    if (mIsEditMode && mSelectedAidList.isNotEmpty()) {
                        AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("确认删除这${mSelectedAidList.size}项应援？")
                                .setPositiveButton("确定") { _, _ ->
                                    mMenuItem = item
                                    LatteLoader.showLoading(this)
                                    mViewModel.delete(true, mUserId, selectedAidIds)
                                }
                                .setNegativeButton("取消") { _, _ -> }
                                .show()
                    } else {
                        changeMode(item)
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 matches the add screen started from btnAdd. Only a RESULT_OK return
        // reloads the list.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.btnAdd -> {
                    startActivityForResult(Intent(this, AddAidActivity::class.java), 1)
                }
            }
        }
    }

    // Flips edit mode, swaps the menu title and icon, and hides the add button while editing.
    // INVISIBLE keeps its layout space, so the list does not shift. The items' flags are then
    // updated off the main thread and the whole list is redrawn. A copy of mList is iterated so
    // the background loop does not walk the live list, though the items themselves are shared.
    private fun changeMode(item: MenuItem) {
        mIsEditMode = !mIsEditMode
        if (mIsEditMode) {
            item.title = "完成"
            item.setIcon(0)
            btnAdd.visibility = View.INVISIBLE
        } else {
            item.title = "编辑"
            item.setIcon(R.drawable.icon_delete_64_575757)
            btnAdd.visibility = View.VISIBLE
        }
        object : AsyncTask<List<ManageAid>, Unit, Unit>() {
            override fun doInBackground(vararg p0: List<ManageAid>?) {
                p0[0]?.forEach {
                    it.isEditMode = mIsEditMode
                }
            }

            override fun onPostExecute(result: Unit?) {
                mAdapter.notifyDataSetChanged()
            }
        }.execute(ArrayList(mList))
    }
}
