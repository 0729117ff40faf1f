/*
 * Binds wallet transaction rows into item_transaction. Each row shows the title, an order-number
 * line built from transaction.no, the time string and a signed amount. The sign and color of the
 * amount come from the inOrOut direction.
 */
package com.caldalix.eentertainment.data.adapter

import android.graphics.Color
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Transaction
import com.caldalix.ui.adapter.CommonAdapter

class TransactionAdapter(list: MutableList<Transaction>) : CommonAdapter<Transaction>(list) {
    override fun getLayoutId(): Int {
        return R.layout.item_transaction
    }

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val transaction = list[position]
        holder.itemView.apply {
            val txtTitle = findViewById<TextView>(R.id.txtTitle)
            val txtNo = findViewById<TextView>(R.id.txtNo)
            val txtTime = findViewById<TextView>(R.id.txtTime)
            val txtAmount = findViewById<TextView>(R.id.txtAmount)
            txtTitle.text = transaction.title
            txtNo.text = "订单编号：${transaction.no}"
            txtTime.text = transaction.time
            // The when covers IN and OUT, and each branch sets both color and text so a recycled
            // row never keeps the other direction's look. An IN amount of 50 shows as "+50", and
            // an OUT one as "-50".
            when(transaction.inOrOut){
                Transaction.InOrOut.IN -> {
                    txtAmount.setTextColor(Color.parseColor("#fb0000"))
                    txtAmount.text = "+${transaction.amount}"
                } Transaction.InOrOut.OUT -> {
                txtAmount.setTextColor(Color.parseColor("#54d017"))
                txtAmount.text = "-${transaction.amount}"
                }
            }
        }
    }
}
