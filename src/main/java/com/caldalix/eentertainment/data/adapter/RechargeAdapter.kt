/*
 * Binds recharge options as single-choice rows that show an amount and a count, with the selected
 * row shown in red and marked by a check icon. A tap on an unselected row clears every other
 * option, selects the tapped one, redraws all rows and then reports the choice through onSelected.
 */
package com.caldalix.eentertainment.data.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Recharge
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class RechargeAdapter(list: List<Recharge>, val onSelected:(Recharge) -> Unit) : CommonAdapter<Recharge>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val recharge = list[position]
        val itemView = holder.itemView

        val txtAmount = itemView.findViewById<TextView>(R.id.txtAmount)
        val imgChecked = itemView.findViewById<ImageView>(R.id.imgChecked)
        val txtCount = itemView.findViewById<TextView>(R.id.txtCount)

        txtAmount.text = "${recharge.amount}元"

        if (recharge.isSelected){

            txtAmount.setTextColor(Color.parseColor("#f36b6b"))
            imgChecked.visibility = View.VISIBLE

        }else{

            txtAmount.setTextColor(Color.parseColor("#afafaf"))
            imgChecked.visibility = View.GONE

        }

        txtCount.text = "${recharge.count}个"

        itemView.setOnClickListener(object : View.OnClickListener{

            override fun onClick(p0: View?) {

                // Tapping the current choice does nothing and does not call onSelected again.
                if (recharge.isSelected) return

                @SuppressLint("StaticFieldLeak")
                val asyncTask = object : AsyncTask<List<Recharge>, Unit, Unit>() {
                    override fun onPreExecute() {
                        // Runs on the main thread before the background step; each item's flag is
                        // set from its equality with the tapped item, so the previous choice is
                        // cleared in the same pass.
                        for (innerRecharge in list) {
                            innerRecharge.isSelected = innerRecharge == recharge
                        }

                    }

                    override fun doInBackground(vararg lists: List<Recharge>?) {
                    }

                    override fun onPostExecute(unit: Unit?) {
                        // doInBackground returns Unit, so the result here is non-null and this
                        // block runs once the empty background step finishes.
                        unit?.let {
                            notifyDataSetChanged()
                            onSelected(recharge)
                        }

                    }

                }

                // The adapter's list is passed as the single vararg; selection is updated on the main thread.
                asyncTask.execute(list)

            }

        })

    }

    override fun getLayoutId(): Int {

        return R.layout.item_recharge

    }

}
