/*
 * Shows VIP membership fee options and starts payment for the option the user picks. initData
 * builds the adapter over mList and subscribes to three ViewModel streams: the fee list, the
 * descriptions and the pay result. initViews then starts the fee load, so it relies on initData
 * having already set mAdapter and mViewModel. Tapping btnPay sends the selected fee id to pay, and
 * a successful response opens CheckoutCounterActivity. A local broadcast of the VIP purchase
 * success action closes this screen.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RenewalFee
import com.caldalix.eentertainment.data.adapter.RenewalFeeAdapter2
import com.caldalix.eentertainment.data.net.BuildAccountLogForPayVipResponse
import com.caldalix.eentertainment.data.viewmodel.VipRenewalFeeActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.util.LogUtil
import kotlinx.android.synthetic.main.activity_vip_renewal_fee.*

class VipRenewalFeeActivity : SimpleBaseActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "VipRenewalFee"
    }

    // Read from preferences under PK_USER_ID in initData, and stays 0 when no value is stored.
    private var mUserId = 0
    private lateinit var mAdapter: RenewalFeeAdapter2
    // The adapter holds this same list, so every change here is followed by a notify call.
    val mList = arrayListOf<RenewalFee>()
    // Set through the adapter callback and null until the user selects a fee; onClick refuses to
    // pay while it is null.
    private var mRenewalFee: RenewalFee? = null
    private lateinit var mTxtPrice:TextView
    private lateinit var mViewModel: VipRenewalFeeActivityViewModel

    override fun getMLayoutResId(): Int {
        return R.layout.activity_vip_renewal_fee
    }

    override fun initViews() {
        mTvToolbarTitle?.text="会员中心"
        mTxtPrice=findViewById(R.id.txtPrice)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        // The returned value is ignored, and results arrive through the observer registered in
        // initData.
        mViewModel.getRenewalFee(true, mUserId, 1, 100)
        btnPay.setOnClickListener(this)
        val intentFilter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_BUY_VIP_SUCCESS")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter)
    }

    override fun initData() {
        val sp= PreferenceManager.getDefaultSharedPreferences(this)
        mUserId=sp.getInt("PK_USER_ID",0)
        // On each selection, keeps the fee and shows its price with a ￥ prefix, so a price of 30
        // displays ￥30.
        mAdapter= RenewalFeeAdapter2(mList){
            mRenewalFee=it
            mTxtPrice.text="￥${it.price}"
        }
        val viewModelProviders = ViewModelProviders.of(this).get(VipRenewalFeeActivityViewModel::class.java)
        // Fee results replace the whole list, and only then are descriptions requested, so they
        // are appended after the fee rows.
        viewModelProviders.getRenewalFee(false, 0, 0, 0).observe(this, Observer<List<RenewalFee>?> {
            if (it != null) {
                mList.clear()
                mList.addAll(it)
                mAdapter.notifyDataSetChanged()
                viewModelProviders.getDescription(true)
            }
        })
        viewModelProviders.getDescription(false).observe(this, Observer {
            if (it != null) {
                // With 3 fees already listed, 2 descriptions are inserted at positions 3 and 4.
                val start=mList.size
                mList.addAll(it)
                mAdapter.notifyItemRangeInserted(start,it.size)
            }
        })
        viewModelProviders.pay(false, 0, 0).observe(this, Observer<BuildAccountLogForPayVipResponse?> {
            // Closes the loader shown in onClick, including when the response is null.
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg?:"")
                if (it.success) {
                    val intent = Intent(this, CheckoutCounterActivity::class.java)
                    intent.putExtra("ORDER_ID", it.orderId)
                    intent.putExtra("ORDER_NUM","")
                    // This class only requests pay from onClick after the null check, so
                    // mRenewalFee is set here.
                    intent.putExtra("ORDER_MONEY",mRenewalFee!!.price.toString())
                    intent.putExtra("PAY_TYPE",2)
                    startActivity(intent)
                }
            }
        })
        mViewModel=viewModelProviders
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPay -> {
                if(mRenewalFee==null){
                    showToast(this,"请选择会员类型")
                    return
                }
                LatteLoader.showLoading(this)
                LogUtil.w(TAG,"userid=$mUserId")
                LogUtil.w(TAG,"memid=${mRenewalFee!!.id}")
                mViewModel.pay(true, mUserId, mRenewalFee!!.id)
            }
        }
    }

    private val mReceiver= MyReceiver()

    // Finishes the activity on the VIP purchase success broadcast and ignores any other action.
    private inner class MyReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action){
                "com.caldalix.eentertainment.ON_BUY_VIP_SUCCESS"->{
                    finish()
                }
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }
}
