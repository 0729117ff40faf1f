/*
 * Binds each BuyRecord to an item_buy_record row, labelling it by type and showing its time and
 * its coin amount with a plus sign.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.BuyRecord
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import java.text.DecimalFormat

class BuyRecordAdapter(list: List<BuyRecord>) : CommonAdapter<BuyRecord>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.apply {
            val txtNo = findViewById<TextView>(R.id.txtNo)
            val txtTime = findViewById<TextView>(R.id.txtTime)
            val txtPrice = findViewById<TextView>(R.id.txtPrice)

            // Type 1 shows a top-up label with the price at two decimals, so 5.5 becomes 5.50;
            // type 2 shows a check-in label; any other type leaves txtNo with whatever the
            // recycled row last held.
            when (bean.type) {
                1 -> {
                    txtNo.text = "充值(￥${DecimalFormat("0.00").format(bean.price)})"
                }
                2 -> {
                    txtNo.text = "签到"
                }
            }
            txtTime.text = bean.time
            txtPrice.text = "+" + bean.coin
        }
    }

    override fun getLayoutId() = R.layout.item_buy_record
}
