/*
 * Binds each OrderConfirmProduct to a display-only row showing its image, title, quantity and
 * price. No click listeners are set.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderConfirmProduct
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter

import java.text.DecimalFormat

/**
 * 订单确定界面商品列表 RecyclerView 适配器
 */
class OrderConfirmProductAdapter(list: List<OrderConfirmProduct>) : CommonAdapter<OrderConfirmProduct>(list) {

    override fun getLayoutId(): Int {
        return R.layout.item_order_confirm_product
    }

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val bean = list[position]
        val itemView = holder.itemView

        val img = itemView.findViewById<ImageView>(R.id.img)
        val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        val txtCount = itemView.findViewById<TextView>(R.id.txtCount)
        val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)

        // Uses GLIDE_OPTIONS rather than the avatar options used by the other adapters.
        Glide.with(itemView.context).load(bean.img).apply(GLIDE_OPTIONS).into(img)
        txtTitle.text = bean.title
        txtCount.text = "数量：" + bean.count
        // Always printed with two decimals, so a price of 9.9 shows as ¥ 9.90.
        txtPrice.text = "¥ " + DecimalFormat("0.00").format(bean.price)
    }

}
