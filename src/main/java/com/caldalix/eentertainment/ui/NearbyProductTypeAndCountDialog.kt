/*
 * A dialog fragment where the user picks a product type from a two-column grid and a quantity,
 * then hands count, type title and type id to a callback. newInstance stores that callback. The
 * caller must set mTypeList and mMainImg before the view is created, because onCreateView reads
 * them only once. Tapping a type in the adapter records it as mProductType and updates the price
 * and stock text. The buy button checks that a type is chosen, the quantity is positive and stock
 * covers it, then dismisses and calls the callback.
 */
package com.caldalix.eentertainment.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NearbyProductType
import com.caldalix.eentertainment.data.adapter.NearbyProductTypeAdapter
import com.caldalix.eentertainment.ui.common.dialog.BaseDialog
import com.caldalix.ui.showToast
import com.caldalix.ui.view.ShopCartPlusMinus
import java.text.DecimalFormat

class NearbyProductTypeAndCountDialog : BaseDialog(), View.OnClickListener {
    /**
     * Read only in onCreateView, so a change after the view exists does not reach the grid.
     */
    var mTypeList: List<NearbyProductType> = listOf()
    /** item 的主图片 */
    var mMainImg: String = ""

    private var mView: View? = null
    private var mRecyclerView: RecyclerView? = null
    private lateinit var mAdapter: NearbyProductTypeAdapter
    private var mBtnBuy: Button? = null
    private var mImgBtnClose: ImageButton? = null
    private var mTxtPrice: TextView? = null
    private var mTxtStock: TextView? = null

    private var mLayoutManager: GridLayoutManager? = null
    private var mProductType: NearbyProductType? = null

    private lateinit var mShopCartPlusMinus: ShopCartPlusMinus

    companion object {
        /** 参数为 数量，类型名称和类型编号 */
        fun newInstance(onBuyClick: (count: Int, propertyName: String, typeId: Int) -> Unit) : NearbyProductTypeAndCountDialog{
            val dialog = NearbyProductTypeAndCountDialog()
            // This is the only place mOnBuyClick is assigned; a dialog built without newInstance
            // has it uninitialized when buy passes its checks.
            dialog.mOnBuyClick = onBuyClick
            return dialog
        }
    }

    private lateinit var mOnBuyClick: (count: Int, propertyName: String, typeId: Int) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.dialog_nearby_product_type_and_count, container, false)
        mView?.let {view->
            mRecyclerView = view.findViewById(R.id.recyclerView)
            mBtnBuy = view.findViewById(R.id.btnBuy)
            // Both buttons route to this dialog's onClick, which tells them apart by view id.
            mBtnBuy?.setOnClickListener(this)
            mImgBtnClose = view.findViewById(R.id.imgBtnClose)
            mImgBtnClose?.setOnClickListener(this)
            mTxtPrice = view.findViewById(R.id.txtPrice)
            mTxtStock = view.findViewById(R.id.txtStock)
            val imgMain = view.findViewById<ImageView>(R.id.imgMain)
            this.mShopCartPlusMinus = view.findViewById(R.id.shopCartPlusMinus)

            // With no context, the main image is simply not loaded.
            context?.let {
                Glide.with(it).load(mMainImg).into(imgMain)
            }

            mLayoutManager = GridLayoutManager(context, 2)
            mRecyclerView?.layoutManager = mLayoutManager
            // The adapter calls back with the tapped type, and that type becomes the one checked
            // and sent on buy.
            mAdapter = NearbyProductTypeAdapter(mTypeList){
                this.mProductType = it
                // The price always shows two decimals; for example, 12.5 shows as "¥ 12.50".
                mTxtPrice?.text = "¥ ${DecimalFormat("0.00").format(it.price)}"
                mTxtStock?.text = "库存：${it.count}"
            }
            mRecyclerView?.adapter = mAdapter
        }

        return mView
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.btnBuy ->{
                if (mProductType == null){
                    context?.let {
                        showToast(it, "请选择分类")
                    }
                    return
                }
                // A quantity of zero or below keeps the dialog open with a toast.
                if (mShopCartPlusMinus.currentCount <= 0){
                    context?.let {
                        showToast(it,"请确定数量")
                    }
                    return
                }
                val stock = mProductType!!.count
                // Stock must be at least the quantity; for example, stock 3 and quantity 5 shows a
                // toast and nothing is bought.
                if (stock < mShopCartPlusMinus.currentCount){
                    context?.let {
                        showToast(it, "库存不足")
                    }
                    return
                }
                // The dialog is dismissed before the callback runs, and the callback gets the
                // count, title and id read at that moment.
                dismiss()
                mOnBuyClick(mShopCartPlusMinus.currentCount, mProductType!!.title, mProductType!!.id)
            }
            R.id.imgBtnClose ->{
                dismiss()
            }
        }
    }

}
