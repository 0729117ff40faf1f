/*
 * Lets the user pick stars or trainees, chosen by the related type in the intent, and returns the
 * picks to the caller. A search first asks the view model for followed entries.
 * FollowedStarObserver then replaces the list and requests a page of unfollowed entries, which
 * UnfollowedStarObserver and its load tasks append. Row taps update mSelectedList, and the OK
 * button sends that list back.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.adapter.SelectTopicStarAdapter2
import com.caldalix.eentertainment.data.viewmodel.SelectTopicStarListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.view.ClearableEditText
import com.caldalix.util.LogUtil

class SelectTopicStarListActivity : RefreshPagingBaseActivity<SelectTopicStar>(), View.OnClickListener {

    /**
     * Seeded from the STAR_LIST extra, and the adapter callback adds at most one entry per id
     * afterwards.
     */
    private val mSelectedList = ArrayList<SelectTopicStar>()

    private lateinit var mViewModel: SelectTopicStarListActivityViewModel

    override fun getMLayoutResId(): Int = R.layout.activity_select_topic_star_list

    /**
     * Uses the page that the load-more listener has already advanced, together with the current
     * search text.
     */
    override fun searchForMore() {
        mViewModel.getUnfollowedStar(true, mUserId, mPageController.currentPage, PAGE_SIZE, mRelatedType,
                findViewById<ClearableEditText>(R.id.inputSearch).editText.text.toString().trim())
    }

    override fun initData() {
        // A caller can pass back a selection it received earlier, because onClick returns the list
        // under this same key.
        val listExtra = intent.getParcelableArrayListExtra<SelectTopicStar>(STAR_LIST)
        if (listExtra != null) {
            mSelectedList.addAll(listExtra)
        }
        mRelatedType = intent.getIntExtra(RELATED_TYPE, 0)
        // Falls back to 0 when no user id is stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        // Both observers use this activity as their lifecycle owner, so LiveData delivers results
        // to them only while the activity is started.
        mViewModel = ViewModelProviders.of(this).get(SelectTopicStarListActivityViewModel::class.java).apply {
            getFollowedStar(false,0, 0, "")
                    .observe(this@SelectTopicStarListActivity, FollowedStarObserver(this, this@SelectTopicStarListActivity))
            getUnfollowedStar(false,0, 0, 0, 0, "")
                    .observe(this@SelectTopicStarListActivity, UnfollowedStarObserver(this@SelectTopicStarListActivity))
        }
    }

    override fun initViews() {
        mSrl1 = findViewById(R.id.srl1)
        mLoadingLayout1 = findViewById(R.id.loadingLayout1)
        mLoadingLayout1?.showContent()
        mRecyclerView1 = findViewById<RecyclerView>(R.id.recyclerView1) as RecyclerView
        initExtraView()
        setLayoutManagerAndAdapter()
        mSrl1.setEnableRefresh(false)
        // While pages remain, this advances the page and fetches it; otherwise it marks the end so
        // the footer stops asking for more.
        mSrl1.setOnLoadMoreListener {
            if (mPageController.hasNextPage()) {
                mPageController.nextPage()
                searchForMore()
            } else {
                it.finishLoadMoreWithNoMoreData()
            }
        }
        // The first load uses an empty keyword.
        doSearch("")
        findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        findViewById<ImageButton>(R.id.imgBtnSearch).setOnClickListener(this)
    }

    /**
     * Reads mRelatedType, so initData must already have run; the title and hint name trainees only
     * for RELATED_TYPE_TRAINEE and stars for every other value.
     */
    override fun initExtraView() {
        mTvToolbarTitle?.text = StringBuilder().apply {
            append("搜索关联")
            append(if (mRelatedType == RELATED_TYPE_TRAINEE) "练习生" else "明星")
        }
        val edit = findViewById<ClearableEditText>(R.id.inputSearch).editText
        edit.apply {
            maxLines = 1
            isSingleLine = true
            hint = StringBuilder().apply {
                append("选择关联")
                append(if (mRelatedType == RELATED_TYPE_TRAINEE) "练习生" else "明星")
            }
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    LogUtil.w(TAG, "1111111111111111111111111111")
                    doSearch(this@SelectTopicStarListActivity.findViewById<ClearableEditText>(R.id.inputSearch).editText.text.toString().trim())
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                false
            }
        }
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = SelectTopicStarAdapter2(mList) {
            // A selected row replaces any earlier entry with the same id, so a row picked twice is
            // stored once; a deselected row removes every entry with its id.
            if (it.isSelected) {
                mSelectedList.find { item ->
                    item.id == it.id
                }?.let { selected ->
                    mSelectedList.remove(selected)
                }
                mSelectedList.add(it)
            } else if (mSelectedList.any { selected ->
                        selected.id == it.id
                    }) {
                mSelectedList.removeAll { selected -> selected.id == it.id }
            }
            LogUtil.w(TAG, "1=${mSelectedList.size}")
        }
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    /**
     * Only the followed request is made here, and the unfollowed request follows from
     * FollowedStarObserver.
     */
    private fun doSearch(keywords: String) {
        mViewModel.getFollowedStar(true, mUserId, mRelatedType, keywords)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnOk -> {
                // With nothing selected, the screen shows a prompt and stays open instead of
                // returning a result.
                if (mSelectedList.isEmpty()) {
                    showToast(this,
                            StringBuilder().apply {
                                append("请选择关联")
                                append(if (mRelatedType == RELATED_TYPE_TRAINEE) "练习生" else "明星")
                            }.toString())
                    return
                }
                val resultData = Intent()
                resultData.putParcelableArrayListExtra(STAR_LIST, mSelectedList)
                LogUtil.w(TAG, "2=${mSelectedList.size}")
                setResult(RESULT_OK, resultData)
                finish()
            }
            R.id.imgBtnSearch -> {
                doSearch(findViewById<ClearableEditText>(R.id.inputSearch).editText.text.toString().trim())
            }
        }
    }

    companion object {
        const val RELATED_TYPE_NONE = 0
        /**关联类型 对应明星**/
        const val RELATED_TYPE_STAR = 1
        /**关联类型 对应练习生**/
        const val RELATED_TYPE_TRAINEE = 2
        /**已选择的明星列表**/
        const val STAR_LIST = "STAR_LIST"

        const val RELATED_TYPE = "RELATED_TYPE"

        private const val PAGE_SIZE = 30

        private const val TAG = "StarList"
    }

    /**
     * These are internal so the observers and load tasks in this package can read the type, the
     * user id and the adapter.
     */
    internal var mRelatedType: Int = 0
    internal var mUserId: Int = 0

    internal lateinit var mAdapter: SelectTopicStarAdapter2
}
