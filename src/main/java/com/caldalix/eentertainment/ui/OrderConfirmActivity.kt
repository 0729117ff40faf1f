/*
 * Shows an order confirmation screen: it reads order parameters from the launching intent, asks
 * the view model for the order page and, optionally, the default address, and lists the shops in a
 * RecyclerView. The LiveData observers registered in initData handle every response. initViews
 * relies on initData having run first, since it reads the lateinit mAdapter and mViewModel and
 * sends the first requests. Freight is requested only once both an address and the shop list are
 * present, whichever arrives last, and its result rewrites each matched shop's freight and the
 * displayed total. Paying creates an order, opens the checkout activity and finishes this one.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderConfirmProduct
import com.caldalix.eentertainment.data.OrderConfirmShop
import com.caldalix.eentertainment.data.adapter.OrderConfirmShopAdapter
import com.caldalix.eentertainment.data.net.GenerateOrderPageModel
import com.caldalix.eentertainment.data.viewmodel.OrderConfirmActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil

import kotlinx.android.synthetic.main.activity_order_confirm.*

import java.text.DecimalFormat

class OrderConfirmActivity : SimpleBaseActivity(), View.OnClickListener {

  /**
   * Set once the shop list has been built. Together with mHasAddress, it gates getFreight.
   */
  var mHasOrderPage = false
  private var mIds = ""
  private var mVersion = 0
  private var mId = 0
  private var mSource = 0
  private var mCount = 0
  private var mType = 0
  private var mIsNeedAddress = true
  private var mUserId = 0
  private var mAddressId = 0
  /**
   * Total shown to the user and passed to checkout as ORDER_MONEY. It comes first from the order
   * page response and is then replaced by the freight sum.
   */
  var mTotalMoney = ""
  override fun getMLayoutResId() = R.layout.activity_order_confirm


  /**
   * True once a default address is observed or one is picked in onActivityResult.
   */
  private var mHasAddress = false
  private lateinit var mViewModel: OrderConfirmActivityViewModel
  /**
   * The adapter holds this same list, so the freight observer can mutate its items in place and
   * then call notifyDataSetChanged to refresh the rows.
   */
  val mList = ArrayList<OrderConfirmShop>()
  lateinit var mAdapter: OrderConfirmShopAdapter

  @SuppressLint("SetTextI18n", "StaticFieldLeak")
  override fun initData() {
    // Falls back to 0 when no user id is stored. It is sent with the address and create-order
    // requests.
    mUserId = PreferenceManager.getDefaultSharedPreferences(this)
      .getInt("PK_USER_ID", 0)

    mIds = intent.getStringExtra(ORDER_IDS)
    mVersion = intent.getIntExtra(ORDER_VERSION, 0)
    mId = intent.getIntExtra(ORDER_ID, 0)
    mSource = intent.getIntExtra(ORDER_SOURCE, 0)
    mCount = intent.getIntExtra(ORDER_COUNT, 0)
    mType = intent.getIntExtra(ORDER_TYPE, 0)
    // Defaults to true, so a caller must pass false to hide the address card and skip the address
    // check on pay.
    mIsNeedAddress = intent.getBooleanExtra(IS_NEED_ADDRESS, true)

    mAdapter = OrderConfirmShopAdapter(mList)

    mViewModel = ViewModelProviders.of(this).get(OrderConfirmActivityViewModel::class.java)
    mViewModel.run {
      // Each view model call here passes false, and the LiveData it returns is observed. The same
      // methods are called with true plus arguments in initViews, onClick and getFreight.
      getDefaultAddress(false).observe(this@OrderConfirmActivity, Observer { model ->
        if (model != null) {
          mHasAddress = true
          mAddressId = model.id
          txtName.text = model.receiver
          txtPhone.text = model.phone
          txtAddress.text = "${model.province}${model.city}${model.county}${model.detailedAddress}"
          // Qualified so that it calls the activity's getFreight rather than the view model's
          // getFreight, which is in scope inside run.
          this@OrderConfirmActivity.getFreight()
        }
      })
      generateOrderPage(false).observe(this@OrderConfirmActivity, Observer { response ->
        LatteLoader.stopLoading()
        if (response != null) {
          if (response.success) {
            val goodsData = response.data
            if (goodsData != null) {
              // Builds the shop list off the main thread, then refreshes the adapter
              object : AsyncTask<List<GenerateOrderPageModel>, Void, List<OrderConfirmShop>>() {
                override fun doInBackground(vararg pages: List<GenerateOrderPageModel>): List<OrderConfirmShop> {

                  val list = ArrayList<OrderConfirmShop>()
                  // pages[0] is the single list handed to execute(goodsData).
                  pages[0]?.forEach { page ->
                    if (page != null) {
                      val productList = ArrayList<OrderConfirmProduct>()
                      page.product?.forEach { model ->
                        if (model != null) {
                          // toString() on a null picUrl yields the text "null" rather than an
                          // empty string.
                          productList.add(OrderConfirmProduct(
                            model.picUrl.toString(),
                            model.name ?: "",
                            model.count,
                            model.price
                          ))
                        }
                      }
                      // Postage and shop total arrive as strings and are parsed. A missing or
                      // unparseable value becomes 0.0, and a missing shop id becomes -1.
                      list.add(OrderConfirmShop(
                        page.shop?.userUrl.toString(),
                        page.shop?.shopName ?: "",
                        productList,
                        try {
                          page.shop?.postage?.toDouble() ?: 0.00
                        } catch (e: NumberFormatException) {
                          e.printStackTrace()
                          0.00
                        },
                        page.shop?.shopTotalCount ?: 0,
                        try {
                          page.shop?.shopTotalMoney?.toDouble() ?: 0.00
                        } catch (e: NumberFormatException) {
                          e.printStackTrace()
                          0.00
                        },
                        page.shop?.id ?: -1
                      ))
                    }
                  }
                  return list
                }

                /**
                 * Runs on the main thread, so the shared list can be replaced and the adapter
                 * notified safely.
                 */
                override fun onPostExecute(result: List<OrderConfirmShop>?) {
                  if (result != null) {
                    mList.clear()
                    mList.addAll(result)
                    mAdapter.notifyDataSetChanged()

                    mHasOrderPage = true
                    // Requests freight now if the address arrived before the list did.
                    this@OrderConfirmActivity.getFreight()
                  }
                }
              }.execute(goodsData)
            }
            // Shows the server total at once, before the background build finishes. A later
            // freight response overwrites it.
            txtTotalPrice.text = "合计支付：¥ ${response.totalMoney}"
            mTotalMoney = response.totalMoney ?: ""
          } else {
            showToast(this@OrderConfirmActivity, response.msg ?: "服务器异常")
          }
        }
      })
      // The server message is toasted whether or not creation succeeded. Only on success is the
      // local broadcast sent, checkout opened and this screen finished.
      createOrder(false).observe(this@OrderConfirmActivity, Observer { response ->
        LatteLoader.stopLoading()
        if (response != null) {
          showToast(this@OrderConfirmActivity, response.msg ?: "服务器异常")
          if (response.success) {
            LocalBroadcastManager.getInstance(this@OrderConfirmActivity)
              .sendBroadcast(Intent("com.caldalix.eentertainment.ON_ORDER_CREATED"))
            Intent(this@OrderConfirmActivity, CheckoutCounterActivity::class.java).apply {
              putExtra("ORDER_ID", response.orderId)
              putExtra("ORDER_MONEY", mTotalMoney)
              // Joins the order numbers with commas, so ["A1","B2"] gives "A1,B2". A null list
              // gives "".
              putExtra("ORDER_NUM", response.orderNums?.joinToString(",") ?: "")
            }.run(this@OrderConfirmActivity::startActivity)
            finish()
          }
        }
      })
      // Only a successful response with a non-null fare list changes anything.
      getFreight(false, "", 0, 0, 0, 0).observe(this@OrderConfirmActivity, Observer { response ->
        if (response != null && response.success) {
          val fare = response.fare
          if (fare != null) {
            // Sums totalPrice of each shop that has a matching fare entry. For example, two
            // matched shops with totalPrice 30.5 and 12 give 42.5, shown as "42.50", and
            // mTotalMoney holds "42.50".
            var freight = 0.00
            fare.forEach { freightModel ->
              if (freightModel != null) {
                // firstOrNull updates just the first shop whose id matches. Fare entries with no
                // matching shop are ignored.
                mList.firstOrNull { shop ->
                  shop.id == freightModel.shopId
                }?.run {
                  this.freight = freightModel.postage
                  freight += this.totalPrice
                }
              }
            }
            mAdapter.notifyDataSetChanged()
            txtTotalPrice.text = "合计支付：¥ ${DecimalFormat("0.00").format(freight)}"
            // This value, not the original server total, is what checkout receives.
            mTotalMoney = DecimalFormat("0.00").format(freight)
          }
        }
      })
    }
  }

  override fun initViews() {
    mTvToolbarTitle?.text = "确认订单"

    recyclerView.layoutManager = LinearLayoutManager(this)
    recyclerView.adapter = mAdapter

    LatteLoader.showLoading(this)
    // The loader shown above is stopped by the order page observer.
    mViewModel.generateOrderPage(true, mIds, mVersion, mId, mSource, mCount)
    if (mIsNeedAddress) {
      cardAddress.visibility = View.VISIBLE
      // The address is requested only when the card is shown. Otherwise mHasAddress stays false
      // and getFreight sends nothing.
      mViewModel.getDefaultAddress(true, mUserId)
    } else {
      cardAddress.visibility = View.GONE
    }
    btnPay.setOnClickListener(this@OrderConfirmActivity)
    imgBtnEditAddress.setOnClickListener(this@OrderConfirmActivity)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.imgBtnEditAddress -> {
        Intent(this, ManageAddressActivity::class.java).apply {
          putExtra("IS_PICK_ADDRESS", true)
        }.run { startActivityForResult(this, REQUEST_CODE_PICK_ADDRESS) }
      }
      R.id.btnPay -> {
        // Pay is blocked when an address is required but none is chosen. Any id of 0 or below
        // counts as none.
        if (mIsNeedAddress && mAddressId <= 0) {
          showToast(this, "请选择收货地址")
          return
        }
        LatteLoader.showLoading(this)
        LogUtil.w(TAG, "mIds=$mIds")
        LogUtil.w(TAG, "mVersion=$mVersion")
        LogUtil.w(TAG, "mId=$mId")
        LogUtil.w(TAG, "mSource=$mSource")
        LogUtil.w(TAG, "mCount=$mCount")
        LogUtil.w(TAG, "mType=$mType")
        LogUtil.w(TAG, "mUserId=$mUserId")
        LogUtil.w(TAG, "mAddressId=$mAddressId")
        // The createOrder observer stops this loader.
        mViewModel.createOrder(true, mIds, mVersion, mId, mSource, mCount, mType, mUserId, mAddressId)
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only a RESULT_OK result with data applies. A cancelled pick keeps the current address.
    if (requestCode == REQUEST_CODE_PICK_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
      mHasAddress = true
      mAddressId = data.getIntExtra("ADDRESS_ID", 0)
      txtName.text = data.getStringExtra("ADDRESS_RECEIVER")
      txtPhone.text = data.getStringExtra("ADDRESS_PHONE")
      txtAddress.text = data.getStringExtra("ADDRESS_PROVINCE") + data.getStringExtra("ADDRESS_CITY") +
          data.getStringExtra("ADDRESS_COUNTY") + data.getStringExtra("ADDRESS_DETAIL")
      // Refreshes freight for the newly picked address, provided the shop list has arrived.
      getFreight()
    }
  }

  /**
   * Sends the freight request only when both the address and the shop list are present. Calls made
   * earlier do nothing and rely on the later arrival calling again.
   */
  fun getFreight() {
    if (mHasAddress && mHasOrderPage) {
      mViewModel.getFreight(true, mIds, mVersion, mSource, mCount, mAddressId)
    }
  }

  companion object {
    private const val TAG = "OrderConfirm"
    private const val REQUEST_CODE_PICK_ADDRESS = 1
    /**
     * Intent extra keys that callers use to pass the order parameters read in initData.
     */
    const val ORDER_IDS = "ORDER_IDS"
    const val ORDER_VERSION = "ORDER_VERSION"
    const val ORDER_ID = "ORDER_ID"
    const val ORDER_SOURCE = "ORDER_SOURCE"
    const val ORDER_COUNT = "ORDER_COUNT"
    const val ORDER_TYPE = "ORDER_TYPE"
    const val IS_NEED_ADDRESS = "IS_NEED_ADDRESS"
  }
}
