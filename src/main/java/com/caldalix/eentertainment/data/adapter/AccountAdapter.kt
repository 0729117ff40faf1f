/*
 * Binds each Account to an item_account row, loading its bank image through Glide and showing the
 * bank name followed by the card number in full-width parentheses.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Account
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class AccountAdapter(list: List<Account>) : CommonAdapter<Account>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.apply {
            val imgBank = findViewById<ImageView>(R.id.imgBank)
            val txtAccount = findViewById<TextView>(R.id.txtAccount)

            Glide.with(context).load(bean.bankImg).into(imgBank)
            // For example, bankName X and bankCardNo 1234 display as X（1234）.
            txtAccount.text = "${bean.bankName}（${bean.bankCardNo}）"
        }
    }

    override fun getLayoutId() = R.layout.item_account
}
