/*
 * A search screen whose box hint depends on a type code read from the launching intent, and which
 * lists past keywords in a flexbox-laid-out RecyclerView fed by the view model's LiveData. Every
 * search path goes through doSearch: the keyboard search action, the search button and tapping a
 * history entry. doSearch records the keyword in the default shared preferences under
 * "PK_HISTORY_KEYWORD" as a pipe-joined list, then opens SearchResultActivity with the type and
 * keyword. Clearing history removes that preference and calls the view model again with true.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.HistorySearch
import com.caldalix.eentertainment.data.adapter.HistorySearchAdapter
import com.caldalix.eentertainment.data.viewmodel.SearchActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.ui.view.ClearableEditText
import com.caldalix.util.LogUtil

class SearchActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "SearchActivity"

        /**
         * Type codes travel in the intent extra named by SEARCH_TYPE, both into this screen and on
         * to the results screen.
         */
        const val SEARCH_TYPE_PRODUCT = 0
        const val SEARCH_TYPE_STAR = 1
        const val SEARCH_TYPE_NEWS = 2
        const val SEARCH_TYPE = "SEARCH_TYPE"

    }

    private lateinit var mAdapter: HistorySearchAdapter
    private lateinit var mViewModel: SearchActivityViewModel
    /**
     * The adapter holds this same list, so the observer refills it in place rather than replacing
     * it.
     */
    private val mList = ArrayList<HistorySearch>()
    private var mSearchType = SEARCH_TYPE_PRODUCT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // A missing extra falls back to the product type.
        mSearchType = intent.getIntExtra(SEARCH_TYPE, SEARCH_TYPE_PRODUCT)

        val clearEditText = findViewById<ClearableEditText>(R.id.inputSearch)
        val editText = clearEditText.editText
        editText.maxLines = 1
        editText.isSingleLine = true
        // Any unrecognised type code gets the same hint as the product type.
        editText.hint = when (mSearchType) {
            SEARCH_TYPE_PRODUCT -> "搜索商品"
            SEARCH_TYPE_STAR -> "搜索明星"
            SEARCH_TYPE_NEWS -> "搜索资讯"
            else -> "搜索商品"
        }

        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    LogUtil.w(TAG, "1111111111111111111111111111")
                    doSearch(findViewById<ClearableEditText>(R.id.inputSearch).editText.text.toString().trim())
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false
            }
        })

        mAdapter = HistorySearchAdapter(mList) {
            doSearch(it.title)
        }

        val flexLayoutManager = FlexboxLayoutManager(this)
        flexLayoutManager.flexDirection = FlexDirection.ROW
        flexLayoutManager.justifyContent = JustifyContent.FLEX_START
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = flexLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        mViewModel = ViewModelProviders.of(this).get(SearchActivityViewModel::class.java)
        // A null list is ignored, so the previous entries stay on screen.
        mViewModel.getHistorySearch(false, this).observe(this, Observer { list ->
            if (list != null) {
                mList.clear()
                mList.addAll(list)
                mAdapter.notifyDataSetChanged()
            }
        })
        // The value this call returns is not used; only the LiveData from the call above is
        // observed.
        mViewModel.getHistorySearch(true, this)

        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener(this)
        findViewById<ImageButton>(R.id.imgBtnSearch).setOnClickListener(this)
        findViewById<TextView>(R.id.btnClearHistory).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgBtnBack -> {
                finish()
            }
            R.id.imgBtnSearch -> {
                doSearch(findViewById<ClearableEditText>(R.id.inputSearch).editText.text.toString().trim())
            }
            R.id.btnClearHistory -> {
                val pref = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = pref.edit()
                editor.remove("PK_HISTORY_KEYWORD")
                // commit writes synchronously, so the key is already removed when the view model
                // is called on the next line.
                editor.commit()
                mViewModel.getHistorySearch(true, this)
            }
        }
    }

    /**
     * Empty keywords are not saved, but the results screen is still opened with an empty keyword.
     */
    private fun doSearch(keywords: String) {
        if (keywords.isNotEmpty()) {
            val pref = PreferenceManager.getDefaultSharedPreferences(this)
            val historyKeywords = pref.getString("PK_HISTORY_KEYWORD", "")
            // Filtering drops the blank piece that splitting an empty or missing value produces.
            val list = historyKeywords.split("|").filter { it -> it.isNotEmpty() }
            val list2 = ArrayList<String>()
            list2.addAll(list)

            // Example: stored "a|b" and keyword "c" become "c|a|b". Searching "a" leaves "a|b"
            // unchanged, because an existing entry is not moved to the front.
            if (!list2.contains(keywords)) {
                list2.add(0, keywords)
            }
            // Each call adds at most one entry, so removing the last one keeps the list at 12 or
            // fewer.
            if (list2.size > 12) {
                list2.removeAt(list2.size-1)
            }

            val editor = pref.edit()
            editor.putString("PK_HISTORY_KEYWORD", list2.joinToString("|"))
            // apply saves asynchronously, unlike the commit used when clearing history.
            editor.apply()
        }

        val intent = Intent(this, SearchResultActivity::class.java)
        intent.putExtra(SEARCH_TYPE, mSearchType)
        intent.putExtra("KEYWORD", keywords)
        startActivity(intent)
    }
}
