/*
 * Edits the product categories received through the intent. Each category carries a 1-based sort
 * number, a title, a price and a stock count. Rows can be added or deleted, and deletion renumbers
 * later rows and notifies the adapter. The OK button checks every row and returns the list as the
 * result.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ProductCategory
import com.caldalix.eentertainment.data.adapter.ProductCategoryAdapter
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast
import kotlinx.android.synthetic.main.activity_product_category.*

class ProductCategoryActivity : SimpleBaseActivity(), View.OnClickListener {

    private val mList = arrayListOf<ProductCategory>()
    private lateinit var mAdapter: ProductCategoryAdapter

    override fun getMLayoutResId() = R.layout.activity_product_category

    override fun initData() {
        val categoryList =
            intent.getParcelableArrayListExtra<ProductCategory>(CATEGORY_LIST)
        categoryList?.let { mList.addAll(it) }
        // Before removal, each later row gets the sort equal to its current index, which becomes
        // its 1-based number once it shifts up. For sorts 1..4 with index 1 deleted, indices 2 and
        // 3 get sorts 2 and 3, changeCount is 2, and rows 1..2 are refreshed. Deleting the last
        // row changes nothing else.
        mAdapter = ProductCategoryAdapter(mList, onDeleteClick = {
            val position = mList.indexOf(it)

            var changeCount = 0
            if (it != mList.last()) {
                for (i in (position + 1)..(mList.size - 1)) {
                    // This runs before mList.remove, so index i is still the row's pre-removal
                    // position.
                    mList[i].sort = i
                    changeCount++
                }
            }
            mList.remove(it)
            mAdapter.notifyItemRemoved(position)
            mAdapter.notifyItemRangeChanged(position, changeCount)
        })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "产品分类"
        recyclerViewCategory.layoutManager = LinearLayoutManager(this)
        recyclerViewCategory.adapter = mAdapter

        imgBtnAdd.setOnClickListener(this)
        btnOk.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBtnAdd -> {
                // The new row's sort is one more than the current size. With 3 rows it gets sort 4
                // and is inserted at index 3.
                val sort = mList.size
                mList.add(ProductCategory(sort + 1, "", true, 0.00, 0))
                mAdapter.notifyItemInserted(mList.size - 1)
            }
            R.id.btnOk -> {
                // The return inside this inline forEach exits onClick itself. The first failing
                // check, in the order title, price, count, shows its toast and keeps the screen
                // open.
                mList.forEach {
                    if (it.title.isEmpty()) {
                        showToast(this, "请输入第${it.sort}类的名称")
                        return
                    }

                    if (it.price <= 0) {
                        showToast(this, "请输入第${it.sort}类的价格")
                        return
                    }

                    if (it.count <= 0) {
                        showToast(this, "请输入第${it.sort}类的库存")
                        return
                    }
                }

                val data = Intent()
                // The edited list goes back under the same key it arrived with.
                data.putParcelableArrayListExtra(CATEGORY_LIST, mList)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    companion object {
        const val CATEGORY_LIST = "CATEGORY_LIST"
    }
}
