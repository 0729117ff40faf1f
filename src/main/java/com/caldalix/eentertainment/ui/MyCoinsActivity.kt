/*
 * Shows the user's coin balance, a VIP crown state and two pages of coin records (buy and consume)
 * in a ViewPager, switched by two tab labels. initData reads the user id from default shared
 * preferences and subscribes to the view model's LiveData. initViews then starts the loads, whose
 * results reach those observers, and registers a local broadcast receiver that reloads the
 * balance. initData must run before initViews because mViewModel is lateinit. onDestroy
 * unregisters the receiver.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.preference.PreferenceManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.MyCoinsActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import kotlinx.android.synthetic.main.activity_my_coins.*

class MyCoinsActivity : SimpleBaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Tracks which tab is selected; BUY matches page 0 and CONSUME matches page 1 in
         * mFragmentList.
         */
        private enum class RecordsType {
            BUY, CONSUME
        }
    }

    private var mUserId: Int = 0

    private lateinit var mViewModel: MyCoinsActivityViewModel

    /**
     * [RecordsType.BUY] 我的购买记录页面
     * [RecordsType.CONSUME] 我的消费记录页面
     */
    private var mRecordsType: RecordsType = RecordsType.BUY

    // Order must match the page indices set in onClick: buy records at 0, consume records at 1.
    private val mFragmentList: List<RefreshPagingBaseFragment<*>> = listOf(
            MyCoinsBuyRecordsListFragment(),
            MyCoinsConsumeRecordsListFragment())

    private val mReceiver = MyReceiver()

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // Only this action is handled; any other action, or a null intent, does nothing.
            when (intent?.action) {

                /* 购买金币成功, 更新账户金币数量 */
                "com.caldalix.eentertainment.ON_BUY_COIN_SUCCESS" ->
                    mViewModel.getCoin(true, mUserId)

            }



        }
    }

    override fun initData() {
        // Falls back to 0 when no user id has been stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(MyCoinsActivityViewModel::class.java)
        // 金币数量
        mViewModel.getCoin(false, 0).observe(this, Observer {
            // Null emissions are ignored, so the balance text keeps its last value.
            it?.let {
                txtStar.text = it.toString()
            }
        })

        // 用户个人信息
        mViewModel.getPersonalInfo(false, 0).observe(this, Observer {
            it?.let {
                // Comparing with true makes null data or a null isVip show the grey, non-VIP
                // crown.
                if (it.data?.isVip == true) {
                    txtDiamond.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_crown_68, 0, 0, 0)
                    txtDiamond.setTextColor(Color.parseColor("#f36b6b"))
                } else {
                    txtDiamond.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_crown_grey_68, 0, 0, 0)
                    txtDiamond.setTextColor(Color.parseColor("#A7A0A0"))
                }
            }
        })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "我的榜币"

        viewPaper.adapter = object: FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): RefreshPagingBaseFragment<*> {
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }
        }

        // With two fragments this gives a limit of 1, so the off-screen page stays alive and keeps
        // its loaded records.
        viewPaper.offscreenPageLimit = mFragmentList.size - 1

        // These calls pass true with the real user id, while the observing calls in initData pass
        // false and 0.
        mViewModel.getCoin(true, mUserId)
        mViewModel.getPersonalInfo(true, mUserId)

        txtBuyRecords.setOnClickListener(this)
        txtConsumeRecords.setOnClickListener(this)
        txtBuy.setOnClickListener(this)

        /* 注册 boardcast */
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_BUY_COIN_SUCCESS")
        // Local registration means only broadcasts sent inside this app reach the receiver;
        // onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter)
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_my_coins
    }

    /**
     * [RecordsType.BUY] 选中 我的购买记录页面
     * [RecordsType.CONSUME] 选中 我的消费记录页面
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            // Acts only when the other tab is active, so tapping the tab already selected does
            // nothing.
            R.id.txtBuyRecords ->
                if (mRecordsType == RecordsType.CONSUME) {
                    mRecordsType = RecordsType.BUY
                    selectTextView(txtBuyRecords)
                    unselectTextView(txtConsumeRecords)

                    viewPaper.currentItem = 0
                }

            R.id.txtConsumeRecords ->
                if (mRecordsType == RecordsType.BUY) {
                    mRecordsType = RecordsType.CONSUME
                    selectTextView(txtConsumeRecords)
                    unselectTextView(txtBuyRecords)

                    viewPaper.currentItem = 1
                }

            R.id.txtBuy -> startActivity(Intent(this, RechargeActivity::class.java))
        }





    }

    // Highlights the chosen tab with a dark blue background and white text.
    private fun selectTextView(textView: TextView) {
        textView.setBackgroundResource(R.drawable.bg_darkblue_normal)
        textView.setTextColor(Color.parseColor("#ffffff"))
    }

    // Returns a tab to a grey background with dark text.
    private fun unselectTextView(textView: TextView) {
        textView.setBackgroundResource(R.drawable.bg_grey_normal)
        textView.setTextColor(Color.parseColor("#0a0b1e"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }


}
