/*
 * Runs the wallet withdrawal screen: it loads the user's balance and fee rate, lets the user pick
 * a bank account and an amount, asks the view model for the amount after the fee, and submits the
 * withdrawal. initData registers observers on three LiveData streams from
 * WithdrawActivityViewModel and stores the view model. The requests issued from initViews, calc
 * and onClick then report through those observers. The account fields stay empty until
 * WithdrawBankCardInfoActivity returns a result, and submission is refused while any of them is
 * empty.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.WithdrawActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import android.content.Intent
import java.text.DecimalFormat

class WithdrawActivity : SimpleBaseActivity(), View.OnClickListener {

    private var mPickAccountDialog: PickWithdrawAccountDialog? = null

    /**
     * Parsed balance from the server, or 0.0 when it is missing or unparsable; it is the upper
     * limit for both calc and submit.
     */
    private var mBalance = 0.0
    private var mUserId: Int = 0
    private var mTotalMoney = 0.0
    private var mActualMoney = 0.0
    private var mHandlingFee = 0.0

    /**
     * lateinit and assigned only at the end of initData, so initViews and every click handler
     * require initData to have run first.
     */
    private lateinit var mViewModel: WithdrawActivityViewModel

    private var mName = ""
    private var mBankCard = ""
    private var mBank = ""
    private var mPhone = ""
    private var mCommission = ""

    /**
     * Formats every money value with exactly two decimals, so 12.5 becomes "12.50".
     */
    private val mPriceFormatter = DecimalFormat("0.00")

    companion object {
        private const val REQUEST_BANK_CARD_INFO = 1
        private const val PICK_ACCOUNT_DIALOG_TAG = "PICK_ACCOUNT_DIALOG_TAG"
        private const val TAG = "Withdraw"

        private const val MIN_AMOUNT = 10.0
    }

    override fun initData() {

        // Falls back to 0 when no user id has been saved; that id is then sent with every request.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        val viewModel = ViewModelProviders.of(this).get(WithdrawActivityViewModel::class.java)
        viewModel.getWithdrawInfo(false, 0).observe(this, Observer {
            if (it != null) {
                mBalance = try {
                    it.userBalance?.toDouble() ?: 0.toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.toDouble()
                }
                // Shows the balance and is overwritten by the fee text once a final amount
                // arrives; calc restores it when an amount is rejected.
                findViewById<TextView>(R.id.txtBalance).text = "余额￥${mPriceFormatter.format(mBalance)}"
                mCommission = it.commission ?: "0"
                // Shows the commission as received, or "0" when it is null, with no parsing.
                findViewById<TextView>(R.id.txtTip2).text = "2.每笔提现费率为${mCommission}%；"
            }
        })

        viewModel.getFinalMoney(false, 0.0).observe(this, Observer {
            if (it != null && it.success) {
                mActualMoney = try {
                    it.actualMoney?.toDouble() ?: 0.toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.toDouble()
                }
                // Replaces the typed total with the post-fee amount, and btnSubmit later reads
                // this field.
                findViewById<EditText>(R.id.inputAmount).setText(mPriceFormatter.format(mActualMoney))
                mHandlingFee = try {
                    it.handlingFee?.toDouble() ?: 0.toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.toDouble()
                }
                findViewById<TextView>(R.id.txtBalance).text = "额外扣除${mPriceFormatter.format(mHandlingFee)}服务费 (费率${mCommission}%)"
                // Hides the withdraw-all action after a successful calculation; calc shows it
                // again on rejection.
                findViewById<TextView>(R.id.txtWithdrawAll).visibility = View.INVISIBLE
            }
        })

        viewModel.addWithdraw(false, 0, 0.0, "", "", "", "").observe(this, Observer {
            // Ends the loader started in btnSubmit's handler whether or not a response object
            // arrived.
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    finish()
                }
            }
        })
        mViewModel = viewModel
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "提      现"

        mViewModel.getWithdrawInfo(true, mUserId)

        findViewById<ConstraintLayout>(R.id.constraintLayoutAccount).setOnClickListener(this)

        // Recalculates only on the keyboard's Done action; text that cannot be parsed becomes 0.0
        // and calc rejects it as below the minimum.
        findViewById<EditText>(R.id.inputAmount).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val totalMoney = try {
                    findViewById<EditText>(R.id.inputAmount).text.toString().toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.toDouble()
                }
                calc(totalMoney)
            }
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs.
            false
        }

        findViewById<TextView>(R.id.txtWithdrawAll).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.constraintLayoutAccount -> {
                val intent = Intent(this, WithdrawBankCardInfoActivity::class.java)
                startActivityForResult(intent, REQUEST_BANK_CARD_INFO)
            }

            R.id.txtWithdrawAll -> {

                // Uses the whole balance as the total; a balance under 10 is rejected by calc's
                // minimum check.
                calc(mBalance)
            }

            R.id.btnSubmit -> {
                // All four fields are "" until an account is picked, so submitting before picking
                // always stops here.
                if (listOf(mName, mBankCard, mBank, mPhone).any {
                            it.isEmpty()
                        }) {
                    showToast(this, "银行卡信息不完整")
                    return
                }
                val totalMoney = try {
                    findViewById<EditText>(R.id.inputAmount).text.toString().toDouble()
                } catch (e: NumberFormatException) {
                    // Unparsable input yields 0.0, which the minimum check below then rejects.
                    e.printStackTrace().run { 0.toDouble() }
                }
                if (totalMoney < MIN_AMOUNT) {
                    showToast(this, "每次提现金额不得少于10元")
                    return
                }
                if (totalMoney > mBalance) {
                    showToast(this, "输入金额不能超过钱包余额")
                    return
                }

                if (mTotalMoney != totalMoney) {
                    mTotalMoney = totalMoney
                }

                // The loader stays up until the addWithdraw observer in initData receives a reply.
                LatteLoader.showLoading(this)
                mViewModel.addWithdraw(true, mUserId, mTotalMoney, mBankCard, mBank, mName, mPhone)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_BANK_CARD_INFO && resultCode == Activity.RESULT_OK && data != null) {
            mName = data.getStringExtra(WithdrawBankCardInfoActivity.NAME)
            mBankCard = data.getStringExtra(WithdrawBankCardInfoActivity.BANK_CARD)
            mBank = data.getStringExtra(WithdrawBankCardInfoActivity.BANK)
            mPhone = data.getStringExtra(WithdrawBankCardInfoActivity.PHONE)
            // Card numbers accepted by WithdrawBankCardInfoActivity have at least 10 characters,
            // so the last four are always in range; "6222020200112233" displays as "Bank(2233)".
            findViewById<TextView>(R.id.txtAccount).text = "$mBank(${mBankCard.substring(mBankCard.length - 4)})"
        }
    }

    /**
     * Validates a requested total and, if it passes, asks the view model for the final amount.
     * With a balance of 30, an input of 5 fails the minimum and 50 fails the balance check, which
     * also clears the input and restores the balance text.
     */
    private fun calc(totalMoney: Double) {
        if (totalMoney < MIN_AMOUNT) {
            showToast(this, "每次提现金额不得少于10元")
            return
        }
        if (totalMoney < MIN_AMOUNT || totalMoney > mBalance) {
            showToast(this, "输入金额不能超过钱包余额")
            findViewById<TextView>(R.id.txtBalance).text = "余额￥${mPriceFormatter.format(mBalance)}"
            findViewById<TextView>(R.id.txtWithdrawAll).visibility = View.VISIBLE
            findViewById<EditText>(R.id.inputAmount).setText("")
            return
        }
        // Recorded before the request so the pending calculation matches the stored total.
        mTotalMoney = totalMoney
        mViewModel.getFinalMoney(true, totalMoney)
    }

    override fun getMLayoutResId(): Int = R.layout.activity_withdraw

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_right_corner_text, menu)
        // Reuses a shared one-item menu and retitles its only item to open the withdrawal records.
        menu?.getItem(0)?.title = "记录"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action -> {
                val intent = Intent(this, WithdrawRecordListActivity::class.java)
                startActivity(intent)
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
