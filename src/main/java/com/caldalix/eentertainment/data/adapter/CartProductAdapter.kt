/*
 * Binds each CartProduct to a cart row showing a check icon, a Glide-loaded image, title,
 * quantity, price, freight and type. Tapping the icon flips the product's own checked flag, so the
 * list passed in holds the selection state. It then rebinds that row and passes the product to
 * onItemCheckedChanged.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.CartProduct
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

import java.text.DecimalFormat

class CartProductAdapter(
    list: List<CartProduct>,
    val onItemCheckedChanged: (CartProduct) -> Unit
) :
    CommonAdapter<CartProduct>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.apply {

            val icon = findViewById<ImageButton>(R.id.imgBtnChecked)
            val image = findViewById<ImageView>(R.id.imgImage)
            val title = findViewById<TextView>(R.id.txtTitle)
            val count = findViewById<TextView>(R.id.txtCount)
            val price = findViewById<TextView>(R.id.txtPrice)
            val freight = findViewById<TextView>(R.id.txtFreight)
            val type = findViewById<TextView>(R.id.txtType)

            // The icon is picked from item.checked on every bind, so after a tap it is the rebind
            // from notifyItemChanged that swaps the drawable.
            icon.setImageDrawable(context.resources.getDrawable(if (item.checked) R.drawable.icon_radio_48_000000 else R.drawable.icon_circle_48_cdcdcd))
            Glide.with(context).load(item.img1).apply(GLIDE_OPTIONS).into(image)
            title.text = item.title
            count.text = "数量：${item.count}"
            // DecimalFormat("0.00") always prints two decimals, e.g. 12.5 shows as ¥ 12.50 and 3
            // as ¥ 3.00.
            price.text = "¥ ${DecimalFormat("0.00").format(item.price)}"
            freight.text = "邮费：${item.freight}"
            type.text = item.type

            // Toggle the selection, redraw the row and report the change
            icon.setOnClickListener {
                item.checked = !item.checked
                notifyItemChanged(position)
                onItemCheckedChanged(item)
            }
        }
    }


    /**
     * item_cart_product must contain every id looked up in onBindViewHolder, or binding fails at
     * the first use of a missing view.
     */
    override fun getLayoutId() = R.layout.item_cart_product
}
