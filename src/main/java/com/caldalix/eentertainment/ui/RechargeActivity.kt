/*
 * Lists recharge options in a two-column grid and submits the selected one through the view model.
 * A successful submit result opens the checkout screen with the order id and amount. A local
 * broadcast of a coin purchase success closes the screen. initData must run before initViews,
 * because initViews uses mAdapter and mViewModel.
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
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Recharge
import com.caldalix.eentertainment.data.adapter.RechargeAdapter
import com.caldalix.eentertainment.data.viewmodel.RechargeActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

import kotlinx.android.synthetic.main.activity_recharge.*

import java.text.DecimalFormat

class RechargeActivity : SimpleBaseActivity(), View.OnClickListener {

    /**
     * Shared with the adapter and refilled in place, so the adapter always reads this same list
     * instance.
     */
    private val mList = arrayListOf<Recharge>()

    private lateinit var mTxtAmount: TextView

    private lateinit var mAdapter: RechargeAdapter

    private lateinit var mViewModel: RechargeActivityViewModel

    private val mReceiver = MyReceiver()

    /**
     * Falls back to 0 when the preference is absent, and that 0 is still sent on submit.
     */
    private var mUserId = 0

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> {
                // Stays null until the adapter callback reports a tap, so submitting without a
                // choice only shows a toast.
                if (mRecharge == null) {
                    showToast(this, "请选择榜币数量")
                    return
                }
                LatteLoader.showLoading(this)
                // The loader started just above is stopped by the submit observer set up in
                // initData.
                mViewModel.submit(true, mUserId, mRecharge!!.amount)
            }
        }
    }

    private var mRecharge: Recharge? = null

    override fun initData() {

        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mAdapter = RechargeAdapter(mList) { recharge ->
            mRecharge = recharge
            // The format forces two decimals, so an amount of 5 shows as "￥5.00" and 0.5 as
            // "￥0.50".
            mTxtAmount.text = "￥${DecimalFormat("0.00").format(recharge.amount)}"
        }

        mViewModel = ViewModelProviders.of(this)[RechargeActivityViewModel::class.java]

        // A null result is ignored; otherwise the list is replaced, not appended to, before
        // notifying the adapter.
        mViewModel.getRecharge(false).observe(this, Observer {
            it?.run {
                mList.clear()
                mList.addAll(this)
                mAdapter.notifyDataSetChanged()
            }
        })

        // This observer handles every submit result, including failures, so the loader is stopped
        // before the result is checked.
        mViewModel.submit(false, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            if (it != null) {
                // A null message shows an empty toast.
                showToast(this, it.msg ?: "")
                if (it.success && mRecharge != null) {

                    val intent = Intent(this, CheckoutCounterActivity::class.java).apply {
                        putExtra("ORDER_ID", it.orderId)
                        putExtra("ORDER_NUM", "")
                        // mRecharge is checked above, because a retained result can arrive after
                        // recreation while nothing is selected.
                        putExtra("ORDER_MONEY", "${mRecharge!!.amount}")
                        putExtra("PAY_TYPE", 3)
                    }

                    startActivity(intent)
                }
            }
        })
    }

    override fun getMLayoutResId() = R.layout.activity_recharge

    override fun initViews() {

        mTvToolbarTitle?.text = "充       值"

        mTxtAmount = findViewById(R.id.txtAmount)

        // Two columns, so options appear in pairs per row.
        recyclerView.layoutManager = GridLayoutManager(this, 2)

        recyclerView.adapter = mAdapter

        mViewModel.getRecharge(true)

        btnSubmit.setOnClickListener(this)

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_BUY_COIN_SUCCESS")
        })
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_BUY_COIN_SUCCESS" -> {
                    // The screen closes only on this action; all other actions are ignored.
                    finish()
                }
            }
        }
    }
}
