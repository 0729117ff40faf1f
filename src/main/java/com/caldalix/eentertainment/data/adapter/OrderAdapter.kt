/*
 * Binds Order items to list rows. Each row shows the shop avatar and name, the order number, a
 * status label, a nested product list, the total price and the item count. The order's state code
 * chooses the status text and the labels of the two action buttons. Clicks on those buttons are
 * passed back, with the order, to the constructor callbacks. Tapping the row, or any product in
 * the nested list, opens OrderDetailActivity for that order with its id and type as extras.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Order
import com.caldalix.eentertainment.ui.OrderDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.util.LogUtil

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat

import android.support.v7.widget.RecyclerView

class OrderAdapter(
    list: List<Order>,
    val onPrimaryButtonClick: (Order) -> Unit,
    val onSecondaryButtonClick: (Order) -> Unit
) : CommonAdapter<Order>(list) {

    private val TAG: String = "OrderAdapter"

    override fun getLayoutId(): Int {
        return R.layout.item_order
    }

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val bean = list[position]
        val itemView = holder.itemView

        val txtNo = itemView.findViewById<TextView>(R.id.txtNo)
        val txtState = itemView.findViewById<TextView>(R.id.txtState)
        val recyclerViewProduct = itemView.findViewById<RecyclerView>(R.id.recyclerViewProduct)
        val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)
        val txtCount = itemView.findViewById<TextView>(R.id.txtCount)
        // btnRefund and btnFreight hold the primary and secondary buttons. What each button stands
        // for is set by the state switch below, not by these names.
        val btnRefund = itemView.findViewById<Button>(R.id.btnPrimary)
        val btnFreight = itemView.findViewById<Button>(R.id.btnSecondary)
        val avatar = itemView.findViewById<CircleImageView>(R.id.avatar)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)

        Glide.with(itemView.context).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(avatar)
        txtName.text = bean.shopName

        // Used by both the row click and the nested product list, so both open the same detail
        // screen with the order's id and type.
        val goToOrderDetail = {
            val intent = Intent(itemView.context, OrderDetailActivity::class.java).apply {
                putExtra("ORDER_ID", bean.id)
                putExtra("ORDER_TYPE", bean.type)
            }
            itemView.context.startActivity(intent)
        }

        txtNo.text = "订单编号：" + bean.no
        // States 1 to 4 each set all four fields. Any other value matches no branch, so a recycled
        // row keeps the texts and secondary-button visibility left by the order it showed before.
        when (bean.state) {
            1 -> {
                txtState.text = "待付款"
                btnRefund.text = "立即支付"
                btnFreight.text = "删除订单"
                btnFreight.visibility = View.VISIBLE
            }

            2 -> {
                txtState.text = "待发货"
                btnRefund.text = "等待发货"
                btnFreight.text = "申请退款"
                // In state 2 the secondary button is hidden but still takes up its space. The
                // listener attached below remains set on it.
                btnFreight.visibility = View.INVISIBLE
            }

            3 -> {
                txtState.text = "待收货"
                btnRefund.text = "确认收货"
                btnFreight.text = "查看物流"
                btnFreight.visibility = View.VISIBLE
            }

            4 -> {
                txtState.text = "已完成"
                btnRefund.text = "已完成"
                btnFreight.text = "删除订单"
                btnFreight.visibility = View.VISIBLE
            }
        }

        // A new layout manager and a new OrderProductAdapter are created on every bind. Tapping a
        // product opens the order detail.
        recyclerViewProduct.layoutManager = LinearLayoutManager(itemView.context)
        recyclerViewProduct.adapter = OrderProductAdapter(bean.productList, { goToOrderDetail() })
        // The "0.00" pattern always prints two decimals. For example, a total of 12.5 with freight
        // 3 shows 合计：￥12.50(含运费￥3.00). When freight is 0 or less, only the total is shown.
        if (bean.freight > 0) {
            if (position == 0) {
                LogUtil.w(
                    TAG,
                    "1111111111111111111111111111111"
                )
            }
            txtPrice.text = "合计：￥" + DecimalFormat("0.00").format(bean.orderTotalPrice) + "(含运费￥" + DecimalFormat(
                "0.00"
            ).format(bean.freight) + ")"
        } else {
            if (position == 0) {
                LogUtil.w(
                    TAG,
                    "22222222222222222222222222222"
                )
            }
            txtPrice.text = "合计：￥" + DecimalFormat("0.00").format(bean.orderTotalPrice)
        }
        // The count is inserted as-is, so 3 shows as 共3件商品.
        txtCount.text = "共" + bean.count + "件商品"

        // Both callbacks receive only the order. The caller must check its state to know which
        // labelled action was tapped.
        btnRefund.setOnClickListener { onPrimaryButtonClick(bean) }
        btnFreight.setOnClickListener { onSecondaryButtonClick(bean) }

        // A tap anywhere else on the row opens the same detail screen as goToOrderDetail.
        itemView.setOnClickListener { goToOrderDetail() }
    }
}
