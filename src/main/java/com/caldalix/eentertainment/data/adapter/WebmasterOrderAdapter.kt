/*
 * Binds one order row: it shows the order number, turns the numeric state into a status label and
 * two button captions, and fills a nested product list. The total price line gets a shipping note
 * only when freight is positive. Product taps, row taps and taps on the first button share one
 * closure that opens the order detail screen with the order's id and type.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.WebmasterOrder
import com.caldalix.eentertainment.ui.WebmasterOrderDetailActivity
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import java.text.DecimalFormat

class WebmasterOrderAdapter(list: List<WebmasterOrder>) : CommonAdapter<WebmasterOrder>(list) {

    override fun getLayoutId(): Int = R.layout.item_webmaster_order

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = list[position] //订单项
        val itemView = holder.itemView

        val txtNo = itemView.findViewById<TextView>(R.id.txtNo)
        val txtState = itemView.findViewById<TextView>(R.id.txtState)

        val recyclerViewProduct = itemView.findViewById<RecyclerView>(R.id.recyclerViewProduct)

        val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)
        val txtCount = itemView.findViewById<TextView>(R.id.txtCount)

        val btnRefund = itemView.findViewById<Button>(R.id.btnRefund)
        val btnFreight = itemView.findViewById<Button>(R.id.btnFreight)

        // Builds the detail-screen intent and starts it at once. The three click paths all reuse
        // it, so they always pass the same ORDER_ID and ORDER_TYPE extras.
        val goToOrderDetail = {
            Intent(itemView.context, WebmasterOrderDetailActivity::class.java).apply {
                putExtra("ORDER_ID", order.id)
                putExtra("ORDER_TYPE", order.type)
            }.apply {
                itemView.context.startActivity(this)
            }
        }


        txtNo.text = "订单编号：${order.no}"

        // States other than 1–4 change none of the three texts, so a recycled holder keeps the
        // labels from the row it showed before.
        when (order.state) {
            1 -> {
                txtState.text = "待付款"
                btnRefund.text = "待付款"
                btnFreight.text = "删除订单"
            }
            2 -> {
                txtState.text = "待发货"
                btnRefund.text = "我要发货"
                btnFreight.text = "申请退款"
            }
            3 -> {
                txtState.text = "待收货"
                btnRefund.text = "待收货"
                btnFreight.text = "查看物流"
            }
            4 -> {
                txtState.text = "已完成"
                btnRefund.text = "已完成"
                btnFreight.text = "删除订单"
            }
        }

        // A new layout manager and product adapter are made on every bind. Product taps go to the
        // same detail screen as the row tap.
        with(recyclerViewProduct) {
            layoutManager = LinearLayoutManager(itemView.context)
            adapter = OrderProductAdapter(order.productList, onProductClick = {
                goToOrderDetail()
            })
        }


        // Freight of zero or less drops the shipping note. For example, a total of 58.5 with
        // freight 8 shows 合计：￥58.50(含运费￥8.00).
        if (order.freight > 0) {
            txtPrice.text =
                    "合计：￥${mPriceFormatter.format(order.orderTotalPrice)}(含运费￥${mPriceFormatter.format(order.freight)})"
        } else {
            txtPrice.text =
                    "合计：￥${DecimalFormat("0.00").format(order.orderTotalPrice)}"
        }
        txtCount.text = "共${order.count}件商品"

        itemView.setOnClickListener {
            goToOrderDetail()
        }

        btnRefund.setOnClickListener {
            goToOrderDetail()
        }

    }

    /**
     * Created on the first bind and reused afterwards. The 0.00 pattern always gives two decimals,
     * so 3 becomes 3.00.
     */
    private val mPriceFormatter by lazy {
        DecimalFormat("0.00")
    }
}
