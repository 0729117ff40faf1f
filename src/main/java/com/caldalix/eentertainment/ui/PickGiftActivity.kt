/*
 * Shows gift entries received through the intent, lets the adapter display them, and on the add
 * button returns the list to the caller once at least one item is marked selected. The adapter is
 * created in initData and attached in initViews, so initData has to run first or the lateinit
 * field throws.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PickGift
import com.caldalix.eentertainment.data.adapter.PickGiftAdapter
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast
import kotlinx.android.synthetic.main.activity_pick_gift.*

class PickGiftActivity : SimpleBaseActivity(), View.OnClickListener {

    private lateinit var mAdapter: PickGiftAdapter
    private val mList = arrayListOf<PickGift>()

    override fun getMLayoutResId() = R.layout.activity_pick_gift

    override fun initData() {
        intent.run {
            mList.addAll(getParcelableArrayListExtra(GIFT_LIST))
        }
        mAdapter = PickGiftAdapter(mList)
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "选择礼物"
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        btnAdd.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAdd -> {
                // The adapter holds the same list instance, so this filter reads whatever
                // isSelected values the items carry when the button is pressed.
                val selectedList = mList.filter { it.isSelected }
                if (selectedList.isEmpty()) {
                    showToast(this, "请选择礼物")
                    return
                }

                val data = Intent()
                // The result carries the whole mList, not selectedList, so the caller receives
                // every gift along with its isSelected flag.
                data.putParcelableArrayListExtra(GIFT_LIST, mList)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    companion object {
        const val GIFT_LIST = "GIFT_LIST"
    }
}
