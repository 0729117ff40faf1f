/*
 * Binds gift items into rows showing a cover image, a title, a yuan-prefixed price and a check
 * icon, and lets each row toggle its own selection. A tap flips the item's isSelected flag in
 * place and asks the adapter to rebind only that row, so the icon follows the flag. No other item
 * is cleared, so several gifts can be selected at once.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PickGift
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class PickGiftAdapter(list: List<PickGift>) : CommonAdapter<PickGift>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bean = list[position]
        val itemView = holder.itemView

        val imgCover = itemView.findViewById<ImageView>(R.id.imgCover)
        val txtName = itemView.findViewById<TextView>(R.id.txtProductName)
        val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)
        val imgChecked = itemView.findViewById<ImageView>(R.id.imgChecked)

        Glide.with(itemView.context).load(bean.img).into(imgCover)

        txtName.text = bean.title

        txtPrice.text = "￥${bean.price}"

        // The icon is chosen from isSelected on every bind, so a recycled row never keeps the icon
        // of the item it showed before.
        imgChecked.setImageDrawable(itemView.context.resources.getDrawable(if (bean.isSelected) R.drawable.icon_radio_48_000000 else R.drawable.icon_circle_48_cdcdcd))

        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                bean.isSelected = !bean.isSelected
                notifyItemChanged(position)

            }

        })

    }

    override fun getLayoutId(): Int {
        return R.layout.item_pick_gift
    }




}
