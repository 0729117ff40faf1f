/*
 * Builds each shop group row of an order confirmation list: avatar, name, a nested product list,
 * the item count, the total price and a freight line. The freight branch fills two text views with
 * the same amount and toggles a remark view. A positive freight shows its amount, without decimals
 * when it is whole. Zero or less shows the "免邮" texts and hides the remark view. Every bind
 * rewrites all of these views, so a recycled row keeps nothing from the shop it showed before.
 */
package com.caldalix.eentertainment.data.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderConfirmShop
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import com.caldalix.util.LogUtil

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat

class OrderConfirmShopAdapter(list: List<OrderConfirmShop>) : CommonAdapter<OrderConfirmShop>(list) {

    override fun getLayoutId(): Int {
        return R.layout.item_order_confirm_shop
    }

    private val TAG = "OrderConfirm"

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        val itemView = holder.itemView
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.imgAvatar)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
        val txtFreight = itemView.findViewById<TextView>(R.id.txtFreight)
        val txtTotalCount = itemView.findViewById<TextView>(R.id.txtTotalCount)
        val txtTotalMoney = itemView.findViewById<TextView>(R.id.txtTotalMoney)
        val txtRemarkFreight = itemView.findViewById<TextView>(R.id.txtRemarkFreight)
        val txtRemarkLabelFreight = itemView.findViewById<TextView>(R.id.txtRemarkLabelFreight)

        Glide.with(holder.itemView.context).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(imgAvatar)
        txtName.text = bean.name
        // A new layout manager and a new OrderConfirmProductAdapter are created on every bind, so
        // a recycled row's nested list is replaced rather than updated.
        recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context)
        recyclerView.adapter = OrderConfirmProductAdapter(bean.list)
        txtTotalCount.text = bean.count.toString()
        // "0.00" always prints two decimals, so a total of 12.5 is shown as "¥ 12.50".
        txtTotalMoney.text = "\u00a5 ${DecimalFormat("0.00").format(bean.totalPrice)}"
        // Only a strictly positive freight counts as charged; 0.0 or a negative value takes the
        // free-shipping branch.
        if (bean.freight > 0) {
            LogUtil.w(TAG, "111111111111111111111111111111")
            txtRemarkLabelFreight.text = "(含运费"
            // The remainder after dividing by 1 is zero only for whole amounts, so 8.0 is shown as
            // "¥ 8" while 8.5 goes to the other branch and shows "¥ 8.50".
            if (bean.freight % 1 == 0.0) {
                val temp = "\u00a5 ${bean.freight.toInt()}"
                txtFreight.text = temp
                // Visibility is set again here because a recycled row may still have this view
                // GONE from the free-shipping branch.
                txtRemarkFreight.visibility = View.VISIBLE
                txtRemarkFreight.text = temp
                LogUtil.w(TAG, "222222222222222222222222222222")
            } else {
                val temp = "\u00a5 ${DecimalFormat("0.00").format(bean.freight)}"
                txtFreight.text = temp
                txtRemarkFreight.visibility = View.VISIBLE
                txtRemarkFreight.text = temp
                LogUtil.w(TAG, "33333333333333333333333333333333")
            }
        } else {
            txtFreight.text = "免邮"
            txtRemarkLabelFreight.text = "(免邮"
            // With the amount view gone, only the "(免邮" label stays in the remark area.
            txtRemarkFreight.visibility = View.GONE
            LogUtil.w(TAG, "44444444444444444444444444444")
        }
    }
}
