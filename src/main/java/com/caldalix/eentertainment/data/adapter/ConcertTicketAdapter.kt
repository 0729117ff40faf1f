/*
 * Binds concert ticket rows and keeps a single choice among them. Each bind formats the price,
 * styles the row from its availability and selection flags, and attaches a click handler. Clicking
 * an available ticket that is not selected goes through an AsyncTask: its onPostExecute rewrites
 * the selection flags across the shared list, redraws all rows with notifyDataSetChanged, then
 * calls onTicketSelected. Clicking the ticket that is already selected calls onTicketSelected
 * directly.
 */
package com.caldalix.eentertainment.data.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ConcertTicket
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import java.text.DecimalFormat

/**
 * onTicketSelected receives the clicked ticket on every click of an available ticket, whether or
 * not it was already selected.
 */
class ConcertTicketAdapter(list: List<ConcertTicket>, val onTicketSelected: (ConcertTicket) -> Unit)
    : CommonAdapter<ConcertTicket>(list) {
    private val TAG = "ConcertTicket"

    @SuppressLint("StaticFieldLeak")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ticket = list[position]
        with(holder.itemView) {
            val txtPrice = findViewById<TextView>(R.id.txtPrice)
            val txtLocation = findViewById<TextView>(R.id.txtLocation)
            val imgChecked = findViewById<ImageView>(R.id.imgChecked)

            // Whole prices drop the decimals and others keep two: 128.0 shows as ￥128, 128.5 as
            // ￥128.50.
            txtPrice.text = if (ticket.price % 1.0 == 0.0) {
                // 整数
                "￥${DecimalFormat("0").format(ticket.price)}"
            } else {
                // 小数
                "￥${DecimalFormat("0.00").format(ticket.price)}"
            }

            txtLocation.text = ticket.location

            // Every branch sets both the background and the check mark's visibility, so a recycled
            // row does not keep the look of a ticket bound to it before.
            if (ticket.isAvailable) {
                // 可选中
                txtPrice.setTextColor(Color.parseColor("#ff0000"))
                if (ticket.isSelected) {
                    // 已选中
                    setBackgroundResource(R.drawable.bg_white_red_border_radius)
                    imgChecked.visibility = View.VISIBLE
                } else {
                    // 未选中
                    setBackgroundResource(R.drawable.bg_white_grey_border_radius)
                    imgChecked.visibility = View.GONE
                }
            } else {
                txtPrice.setTextColor(Color.parseColor("#a1a1a1"))
                setBackgroundResource(R.drawable.bg_white_lightgrey_dashedborder_radius)
                imgChecked.visibility = View.GONE
            }

            setOnClickListener {

                // Unavailable tickets ignore clicks, so they cannot be selected from this row.
                if (!ticket.isAvailable) {
                    return@setOnClickListener
                }

                // A second click on the selected ticket skips the flag rewrite and only reports
                // the ticket again.
                if (ticket.isSelected) {
                    onTicketSelected(ticket)
                    return@setOnClickListener
                }

                // 设置选中
                object: AsyncTask<List<ConcertTicket>, Void, Unit>(){
                    override fun doInBackground(vararg params: List<ConcertTicket>?) {
                    }

                    /**
                     * This runs on the main thread and changes the flags first, so the redraw and
                     * the callback both see the new selection.
                     */
                    override fun onPostExecute(result: Unit?) {
                        // Each ticket equal to the clicked one is marked and every other is
                        // cleared, which drops the previous choice.
                        list.forEach { it.isSelected = it == ticket }
                        notifyDataSetChanged()
                        onTicketSelected(ticket)
                    }
                }.execute(list)
            }
        }
    }

    override fun getLayoutId() = R.layout.item_concert_ticket
}
