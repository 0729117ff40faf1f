/*
 * Fills each consumption record row with a fixed label, the record's time and its coin amount
 * shown as a deduction.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ConsumeRecord
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class ConsumeRecordAdapter(list: List<ConsumeRecord>) : CommonAdapter<ConsumeRecord>(list) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val record = list[position]
        with(holder.itemView){
            val txtNo = findViewById<TextView>(R.id.txtNo)
            val txtTime = findViewById<TextView>(R.id.txtTime)
            val txtCoin = findViewById<TextView>(R.id.txtCoin)

            txtNo.text = "打赏"
            txtTime.text = record.time
            // The minus sign is added as text, so a coin of 5 shows as -5.
            txtCoin.text = "-${record.coin}"
        }
    }

    override fun getLayoutId() = R.layout.item_consume_record
}
