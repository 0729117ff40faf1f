/*
 * Binds each CartShop to a row with the shop avatar, its name and a nested vertical list of its
 * products. Each bind builds a CartProductAdapter over that shop's own product list, so product
 * rows and their checked flags come from the CartShop objects passed in. Every product toggle in
 * any shop reaches the single onItemCheckedChanged given to this adapter.
 */
package com.caldalix.eentertainment.data.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.CartProduct
import com.caldalix.eentertainment.data.CartShop
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

import de.hdodenhof.circleimageview.CircleImageView

class CartShopAdapter(list: List<CartShop>, val onItemCheckedChanged: (CartProduct) -> Unit) :
    CommonAdapter<CartShop>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.apply {

            val avatar = findViewById<CircleImageView>(R.id.imgAvatar)
            val name = findViewById<TextView>(R.id.txtName)
            val rFProduct = findViewById<RecyclerView>(R.id.recyclerView)

            Glide.with(context).load(item.avatar).apply(GLIDE_OPTIONS_AVATAR).into(avatar)
            name.text = item.name
            // A fresh layout manager and adapter are set on each bind, so a recycled shop row
            // stops showing the previous shop's products and shows this one's.
            rFProduct.layoutManager = LinearLayoutManager(context)
            // Forward product selection changes to this adapter's listener
            rFProduct.adapter = CartProductAdapter(item.list) { onItemCheckedChanged(it) }
        }
    }

    override fun getLayoutId() = R.layout.item_cart_shop
}
