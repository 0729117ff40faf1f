/*
 * Binds one ordered product per row: image, title, quantity, price and its standard text. A tap
 * anywhere on the row hands that row's OrderProduct to the onProductClick callback given to the
 * constructor.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

import java.text.DecimalFormat

class OrderProductAdapter(list: List<OrderProduct>, private val onProductClick: (OrderProduct) -> Unit) : CommonAdapter<OrderProduct>(list) {

    override fun getLayoutId(): Int {
        return R.layout.item_order_product
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        val itemView = holder.itemView
        val imgProduct = itemView.findViewById<ImageView>(R.id.imgProduct)
        val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        val txtCount = itemView.findViewById<TextView>(R.id.txtCount)
        val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)
        val txtStandard = itemView.findViewById<TextView>(R.id.txtStandard)

        Glide.with(holder.itemView.context).load(bean.img).apply(GLIDE_OPTIONS).into(imgProduct)
        txtTitle.text = bean.title
        txtCount.text = "数量：${bean.count}"
        // The price always gets two decimals, so 3 is shown as "¥ 3.00".
        txtPrice.text = "\u00a5 ${DecimalFormat("0.00").format(bean.price)}"
        txtStandard.text = bean.standard

        // The listener is set again on every bind, so a recycled view reports the product it shows
        // now, not the one it showed before.
        itemView.setOnClickListener {
            onProductClick(bean)
        }
    }
}
