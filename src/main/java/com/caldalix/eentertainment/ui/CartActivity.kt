/*
 * Shows the signed-in user's cart as shops with their products, lets the user tick products, and
 * prices the ticked ones. The ViewModel results observed in initData rebuild the flat product list
 * and reset the selection on every reload. Selection changes from the adapter callback or the
 * select-all button keep the selected list, the select-all icon and the total in step. The pay
 * button sends the selected ids either to delete or to the expiry check that opens order
 * confirmation. A local broadcast on order creation triggers a reload.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.CartProduct
import com.caldalix.eentertainment.data.CartShop
import com.caldalix.eentertainment.data.adapter.CartShopAdapter
import com.caldalix.eentertainment.data.viewmodel.CartActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import kotlinx.android.synthetic.main.activity_cart.*

import java.text.DecimalFormat

/**
 * mList comes from the base class and holds shops, while mAllProductList flattens their products
 * and mSelectedProductList is the checked subset of it, so both must be cleared whenever mList is
 * replaced.
 */
class CartActivity : RefreshPagingBaseActivity<CartShop>(), View.OnClickListener {
    private lateinit var mViewModel: CartActivityViewModel
    private lateinit var mAdapter: CartShopAdapter
    private lateinit var mReceiver: MyReceiver

    val mAllProductList = arrayListOf<CartProduct>()
    val mSelectedProductList = arrayListOf<CartProduct>()
    var mUserId = 0
    var mIsAllSelected = false
    private var mIsEditMode = false

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A new order is likely to have taken products out of the cart, so the list is
            // reloaded.
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_ORDER_CREATED" -> {//根据intent的不同，执行不同的代码块
                    refresh()
                }
            }
        }
    }

    override fun getMLayoutResId() = R.layout.activity_cart

    override fun initExtraView() {
        mTvToolbarTitle?.text = "购物车"
        // Load-more is turned off, so new data comes only from pull-to-refresh through
        // searchForMore.
        mSrl1.setEnableLoadMore(false)
        txtSelectAll.setOnClickListener(this)
        btnPay.setOnClickListener(this)

        //注册广播接收者
        mReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_ORDER_CREATED")
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(mReceiver, intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter calls this with a product whose checked flag already holds the new state;
        // the selected list, the select-all flag and the total are updated from it.
        mAdapter = CartShopAdapter(mList) { product ->
            if (product.checked) {
                if (!mSelectedProductList.contains(product)) {
                    mSelectedProductList.add(product)
                }

                object : AsyncTask<List<CartProduct>, Void, Boolean>() {
                    override fun doInBackground(vararg p0: List<CartProduct>?): Boolean {
                        // True when no product is unchecked; an empty cart also yields true, since
                        // filtering an empty list gives an empty list.
                        return p0[0]?.filter { !it.checked }?.isEmpty() ?: false
                    }

                    override fun onPostExecute(result: Boolean?) {
                        if (result == true) {
                            this@CartActivity.mIsAllSelected = true
                            setCheckAllBtn()
                        }
                    }
                }.execute(ArrayList(mAllProductList))
            } else {
                if (mSelectedProductList.contains(product)) {
                    mSelectedProductList.remove(product)
                }
                // Unchecking any single product means the cart can no longer be all selected.
                if (mIsAllSelected) {
                    mIsAllSelected = false
                    setCheckAllBtn()
                }
            }

            setTotalPrice()
        }

        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        mViewModel.getCartShop(true, mUserId)
    }

    /**
     * mViewModel is assigned only at the end, after every observer is attached, so searchForMore
     * and onClick depend on initData having run.
     */
    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        val viewModel = ViewModelProviders.of(this).get(CartActivityViewModel::class.java)

        // Calls with false here only obtain the observed results; the calls with true elsewhere
        // pass the user id or product ids.
        viewModel.getCartShop(false, 0).observe(this, Observer { list ->
            if (list == null) return@Observer
            // The selection is reset because the reloaded products are new objects and the old
            // selected entries would no longer match them.
            mList.clear()
            mAllProductList.clear()
            mSelectedProductList.clear()
            mIsAllSelected = false
            setCheckAllBtn()
            setTotalPrice()

            mList += list
            list.forEach {
                mAllProductList += it.list
            }
            stopRefreshing()
            mAdapter.notifyDataSetChanged()

            displayContent()
        })

        viewModel.delete(false).observe(this, Observer { baseResponse ->
            LatteLoader.stopLoading()
            if (baseResponse == null) return@Observer
            // A response without a message still shows a fallback toast.
            showToast(this, baseResponse.msg ?: "服务器异常")
            if (baseResponse.success) {
                refresh()
                // Tells other listeners that cart items were removed.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_CART_DELETE"))
            }
        })

        viewModel.checkIsExpired(false).observe(this, Observer { baseResponse ->
            LatteLoader.stopLoading()
            if (baseResponse == null) return@Observer

            if (baseResponse.success) {
                // ORDER_IDS carries the comma-joined selected ids from getSelectedProductIds, for
                // example "3,7".
                startActivity(Intent(this@CartActivity, OrderConfirmActivity::class.java).apply {
                    putExtra("ORDER_IDS", getSelectedProductIds())
                    putExtra("ORDER_VERSION", 0)
                    putExtra("ORDER_ID", 0)
                    putExtra("ORDER_SOURCE", 1)
                    putExtra("ORDER_COUNT", 1)
                })
            } else {
                // A failed expiry check offers a server-side refresh whose observer below then
                // reloads the list.
                AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage(baseResponse.msg)
                        .setPositiveButton("刷新") { _, _ ->
                            LatteLoader.showLoading(this)
                            mViewModel.refresh(true, mUserId)
                        }
                        .setNegativeButton("取消") { _, _ -> }
                        .show()
            }
        })

        viewModel.refresh(false).observe(this, Observer { baseResponse ->
            LatteLoader.stopLoading()
            if (baseResponse == null) return@Observer
            showToast(this, baseResponse.msg ?: "服务器异常")

            if (baseResponse.success) {
                // autoRefresh starts the refresh view's reload, which leads back to searchForMore
                // and the cart observer.
                mSrl1.autoRefresh()
            }
        })

        mViewModel = viewModel
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txtSelectAll -> {
                mIsAllSelected = !mIsAllSelected
                // The flag is flipped before the task starts so that onPreExecute reads the new
                // state; every product is then forced to match it on the main thread.
                object : AsyncTask<Unit, Unit, Unit>() {
                    /**
                     * Nothing runs in the background; onPreExecute runs on the main thread when
                     * execute is called.
                     */
                    override fun doInBackground(vararg p0: Unit?) {}

                    override fun onPreExecute() {
                        for (cartProduct in mAllProductList) {
                            if (mIsAllSelected) {
                                if (!cartProduct.checked) {
                                    cartProduct.checked = true
                                }
                            } else {
                                if (cartProduct.checked) {
                                    cartProduct.checked = false
                                }
                            }
                        }

                        //刷新已选商品列表
                        mSelectedProductList.clear()
                        if (mIsAllSelected) {
                            // Selecting all makes the selected list equal to every product, so the
                            // total covers the whole cart.
                            mSelectedProductList += mAllProductList
                        }
                    }

                    /**
                     * onPostExecute runs on the main thread, so the adapter and labels are only
                     * touched here, after the loop in onPreExecute is done.
                     */
                    override fun onPostExecute(result: Unit?) {
                        mAdapter.notifyDataSetChanged()

                        setCheckAllBtn()

                        setTotalPrice()
                    }
                }.execute()
            }
            R.id.btnPay -> {
                // Edit mode, toggled from the menu, decides whether the same button deletes or
                // checks out; an empty selection does nothing in either mode.
                if (mIsEditMode) {//删除
                    if (mSelectedProductList.isNotEmpty()) {
                        LatteLoader.showLoading(this)
                        mViewModel.delete(true, getSelectedProductIds())
                    }
                } else {
                    if (mSelectedProductList.isNotEmpty()) {
                        LatteLoader.showLoading(this)
                        mViewModel.checkIsExpired(true, getSelectedProductIds())
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_right_corner_text, menu)
        // The first menu item's title starts as the edit label and is swapped in
        // onOptionsItemSelected.
        menu?.getItem(0)?.title = "编辑"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action -> {
                mIsEditMode = !mIsEditMode
                if (mIsEditMode) {
                    item.title = "完成"
                    btnPay.text = "删 除"
                } else {
                    item.title = "编辑"
                    btnPay.text = "立即支付"
                }
            }
        }
        // The base class still receives the event, for example for the toolbar's home button.
        return super.onOptionsItemSelected(item)
    }

    fun setCheckAllBtn() {
        val drawable = resources.getDrawable(if (mIsAllSelected) R.drawable.icon_checked_48_f17878 else R.drawable.icon_circle_48_cdcdcd)
        // setCompoundDrawables needs explicit bounds, unlike the intrinsic-bounds variant, or the
        // icon would not show.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        txtSelectAll.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Ids in selection order joined by commas, such as "3,7"; an empty selection gives an empty
     * string, which onClick never sends.
     */
    fun getSelectedProductIds() = mSelectedProductList.map { it.id }.joinToString(",")

    fun setTotalPrice() {
        object : AsyncTask<List<CartProduct>, Void, Double>() {
            /**
             * Sums price times count over the selected snapshot, for example 12.5×2 plus 3.0×1
             * gives 28.0, shown as "28.00"; an empty selection gives 0.0 and "0.00".
             */
            override fun doInBackground(vararg p0: List<CartProduct>?): Double {
                return p0[0]?.map {
                    it.price * it.count
                }?.sum() ?: 0.toDouble()
            }

            override fun onPostExecute(result: Double?) {
                txtTotalPrice.text = "总共：¥ ${DecimalFormat("0.00").format(result)}"
            }
        }.execute(ArrayList(mSelectedProductList))
    }

    override fun onDestroy() {
        super.onDestroy()

        //注销广播
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Pairs with the registration in initExtraView so the receiver does not outlive the
        // activity.
        localBroadcastManager.unregisterReceiver(mReceiver)
    }
}
