/*
 * Binds each TicketOrder row: a cover image loaded through Glide, the concert and star text, the
 * labelled address and time, and a state icon. Tapping a row opens TicketDetailActivity and passes
 * the order's id and type as extras.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.TicketOrder
import com.caldalix.eentertainment.ui.TicketDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter

class TicketOrderAdapter(list: List<TicketOrder>) : CommonAdapter<TicketOrder>(list) {

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = list[position]
        val imgCover = itemView.findViewById<ImageView>(R.id.imgCover)
        val txtConcert = itemView.findViewById<TextView>(R.id.txtConcert)
        val txtStar = itemView.findViewById<TextView>(R.id.txtStar)
        val txtAddress = itemView.findViewById<TextView>(R.id.txtAddress)
        val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
        val imgState = itemView.findViewById<ImageView>(R.id.imgState)

        Glide.with(itemView.context)
            .load(item.img)
            .apply(GLIDE_OPTIONS)
            .into(imgCover)

        txtConcert.text = item.concert
        txtStar.text = item.star
        // The Chinese prefixes label the values as place and time, e.g. an address X is shown as
        // 地点：X.
        txtAddress.text = "地点：${item.address}"
        txtTime.text = "时间：${item.time}"

        // Only the exact state text 未开始 gets the unfinished icon. Any other value gets the
        // finished icon, so a new state text would also show as finished.
        if (item.state == "未开始") {
            imgState.setImageResource(R.drawable.ticket_unfinished)
        } else {
            imgState.setImageResource(R.drawable.ticket_finished)
        }

        // The id and type travel as the ORDER_ID and ORDER_TYPE extras, and TicketDetailActivity
        // must read these same keys.
        itemView.setOnClickListener {
            val intent = Intent(itemView.context, TicketDetailActivity::class.java)
            intent.putExtra("ORDER_ID", item.id)
            intent.putExtra("ORDER_TYPE", item.type)
            itemView.context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_ticket_order
    }

}
