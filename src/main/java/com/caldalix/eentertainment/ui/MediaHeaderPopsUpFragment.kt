package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Media
import com.caldalix.eentertainment.data.adapter.MediaAdapter2
import com.caldalix.eentertainment.data.viewmodel.MediaFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.HeaderPopsUpBaseFragment
import com.caldalix.ui.loader.LatteLoader

class MediaHeaderPopsUpFragment : HeaderPopsUpBaseFragment<Media>(), View.OnClickListener {

    private lateinit var mViewModel: MediaFragmentViewModel
    private lateinit var mAdapter: MediaAdapter2
    private lateinit var mImgBtnSearch: ImageButton

    override fun getLayoutId(): Int = R.layout.fragment_media_header_pops_up

    override val mIsScrollable: Boolean
        get() = !mList.isEmpty() && this.mList[0].layoutId == 5

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(MediaFragmentViewModel::class.java)
        // Each non-null emission replaces the whole list. A null emission is skipped, so the
        // current items stay.
        mViewModel.getMedia(false).observe(this, Observer<List<Media>> { msg ->
            msg ?: return@Observer
            mList.clear()
            mList.addAll(msg)
            // This stops the loader that refresh() shows. Every delivered list closes it, whether
            // or not refresh() started it.
            LatteLoader.stopLoading()
            mAdapter.notifyDataSetChanged()
            autoScroll()
        })
        mImgBtnSearch = mView.findViewById(R.id.imgBtnSearch) as ImageButton
        mImgBtnSearch.setOnClickListener(this)
    }

    override fun setLayoutManagerAndAdapter() {
        val width = this.resources.displayMetrics.widthPixels

        // The adapter keeps this.mList itself, so the clear/addAll calls in the observer must be
        // followed by a notify call.
        mAdapter = MediaAdapter2(this.mList, width)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun refresh() {
        LatteLoader.showLoading(mContext)
        // The return value is not used here. The new data comes back through the observer
        // registered in initExtraView.
        mViewModel.getMedia(true)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.imgBtnSearch -> {
                val intent = Intent(mContext, SearchActivity::class.java)
                mContext.startActivity(intent)
            }
            else -> return
        }
    }
}
