/*
 * Shows the user's wallet balance and transaction list. It observes two view model LiveData
 * streams first, then asks the view model to fetch fresh balance and transactions for the user id
 * stored in preferences. The buttons close the screen or open the withdraw and full transaction
 * list screens.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Transaction
import com.caldalix.eentertainment.data.adapter.TransactionAdapter
import com.caldalix.eentertainment.data.viewmodel.MyWalletActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_my_wallet.*
import java.text.DecimalFormat

class MyWalletActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mAdapter: TransactionAdapter
    private var mUserId = 0

    private lateinit var mViewModel: MyWalletActivityViewModel
    /**
     * The adapter shares this list, so the transaction observer must clear and refill it in place
     * and then notify the adapter.
     */
    private val mList: MutableList<Transaction> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // This stays 0 when no user id has been saved.
        mUserId = preferences.getInt("PK_USER_ID", 0)

        mAdapter = TransactionAdapter(mList)

        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter

        mViewModel = ViewModelProviders.of(this).get(MyWalletActivityViewModel::class.java)
        mViewModel.getTransaction(false, 0).observe(this, Observer { list ->
            list?.let {
                mList.clear()
                mList.addAll(list)

                mAdapter.notifyDataSetChanged()
            }
        })
        mViewModel.getBalance(false, 0).observe(this, Observer {
            it?.let {
                // For example, 3.456 shows as "3.46" and 5 shows as "5.00".
                val decimalFormat = DecimalFormat("0.00")
                txtBalance.text = decimalFormat.format(it)
            }
        })

        // 去网络获取最新数据
        mViewModel.getBalance(true, mUserId)
        mViewModel.getTransaction(true, mUserId)

        imgBtnBack.setOnClickListener(this)
        txtWithdraw.setOnClickListener(this)
        txtTransactionList.setOnClickListener(this)
    }

    override fun onClick(clickedView: View?) {
        // A null view or an unlisted id falls through and does nothing.
        when (clickedView?.id) {

            R.id.imgBtnBack -> {
                finish()
            }
            R.id.txtWithdraw -> {
                startActivity(Intent(this, WithdrawActivity::class.java))
            }
            R.id.txtTransactionList -> {
                startActivity(Intent(this, TransactionListActivity::class.java))
            }
        }
    }
}
