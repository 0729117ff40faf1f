/*
 * Shows a list of gifts in a four-column grid, lets the user tap one to see its price and pick a
 * count, and on Buy passes the count, title and id to a caller-supplied callback. newInstance
 * stores the screen width and the callback. onCreateView builds the adapter from mGiftList.
 * onClick checks the selection and the count first.
 */
package com.caldalix.eentertainment.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanGift
import com.caldalix.eentertainment.data.adapter.FanGiftAdapter
import com.caldalix.eentertainment.ui.common.dialog.BaseDialog
import com.caldalix.ui.showToast
import com.caldalix.ui.view.ShopCartPlusMinus

import java.text.DecimalFormat

/**
 * 选择赠送礼物的弹框
 */
class FanPickGiftDialog : BaseDialog(), View.OnClickListener {

    private lateinit var mAdapter: FanGiftAdapter

    private lateinit var mShopCartPlusMinus: ShopCartPlusMinus

    /**
     * Last gift tapped in the grid; it stays null until a tap, and onClick refuses to buy while it
     * is null.
     */
    private var mGift: FanGift? = null

    /**
     * Read only once, when onCreateView builds the adapter, so it must be assigned before the view
     * is created.
     */
    var mGiftList: List<FanGift> = listOf()

    /**
     * Assigned only in newInstance; reading it on an instance built any other way throws.
     */
    private lateinit var mOnBuyClick: (count: Int?, giftName: String?, giftId: Int?) -> Unit

    companion object {
        private const val SCREEN_WIDTH = "SCREEN_WIDTH"
        fun newInstance(
                screenWidth: Int,
                onBuyClick: (count: Int?, giftName: String?, giftId: Int?) -> Unit): FanPickGiftDialog {
            val dialog = FanPickGiftDialog()
            val bundle = Bundle()
            bundle.putInt(SCREEN_WIDTH, screenWidth)
            dialog.arguments = bundle
            dialog.mOnBuyClick = onBuyClick
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
                R.layout.dialog_fan_pick_gift, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        val txtPrice: TextView = view.findViewById(R.id.txtPrice)
        val btnBuy: Button = view.findViewById(R.id.btnBuy)
        mShopCartPlusMinus = view.findViewById(R.id.shopCartPlusMinus)

        // Falls back to 400 when arguments are missing. On each tap, the selection is stored and
        // the price is shown with two decimals, e.g. 5 gives "¥ 5.00".
        mAdapter = FanGiftAdapter(mGiftList, arguments?.getInt(SCREEN_WIDTH) ?: 400) {
            mGift = it
            txtPrice.text = "¥ " + DecimalFormat("0.00").format(it.price)
        }
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = mAdapter
        btnBuy.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnBuy) {
            if (mGift == null) {
                context?.showToast("请选择礼物")
                return
            }
            // A count of zero or less is rejected with a toast.
            if (mShopCartPlusMinus.currentCount <= 0) {
                context?.showToast("请确定数量")
                return
            }
            // The dialog closes before the callback runs, and the callback then gets the current
            // count and the selected gift's title and id.
            dismiss()
            mOnBuyClick.invoke(mShopCartPlusMinus.currentCount, mGift!!.title, mGift!!.id)
        }
    }

}
