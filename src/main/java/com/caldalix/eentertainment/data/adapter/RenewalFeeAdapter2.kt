/*
 * Shows renewal fees in a RecyclerView, using one of three row layouts picked by each fee's
 * layoutId, and lets the user choose one fee among the layout-1 rows. Type-1 rows show title,
 * discount, description and price, plus a struck-through original price when it differs from the
 * price. Type-3 rows show only a title, and type-2 rows bind nothing. Clicking an unselected
 * type-1 row marks it as the only selected layout-1 fee, redraws the whole list and then reports
 * the fee through onSelected. The selection flag is stored on the RenewalFee objects themselves,
 * so the caller's list is changed in place.
 */
package com.caldalix.eentertainment.data.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.os.AsyncTask
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RenewalFee
import java.text.DecimalFormat

class RenewalFeeAdapter2(
    val list: List<RenewalFee>,
    val onSelected: (RenewalFee) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Taken from the first parent in onCreateViewHolder and reused for every later inflation.
     */
    private var context: Context? = null

    /**
     * The fee's layoutId is used directly as the view type: 1, 2 and 3 pick their own layouts, and
     * any other value falls back to layout 1.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (context == null) { context = parent.context }
        return when (viewType) {
            1 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_renewal_fee_1, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_renewal_fee_2, parent, false)
                ViewHolder2(view)
            }
            3 -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_renewal_fee_3, parent, false)
                ViewHolder3(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_renewal_fee_1, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fee = list[position]
        when (holder) {
            is ViewHolder1 -> {
                // Both branches set a background because a recycled view would otherwise keep the
                // previous row's selection look.
                if (fee.isSelected) holder.itemView.setBackgroundResource(R.drawable.bg_trans_pink_border_radius)
                else holder.itemView.setBackgroundResource(R.drawable.bg_trans_grey_border_radius)

                holder.txtTitle.text = fee.title
                // A positive discount is shown as the number followed by 折; zero or a negative
                // value hides the label.
                if (fee.discount > 0) {
                    holder.txtDiscount.visibility = View.VISIBLE
                    holder.txtDiscount.text = "${fee.discount} 折"

                } else holder.txtDiscount.visibility = View.GONE
                holder.txtDescription.text = fee.description
                // DecimalFormat("0.00") always prints two decimals, so a price of 12.5 shows as "¥
                // 12.50".
                holder.txtPrice.text = "¥ " + DecimalFormat("0.00").format(fee.price)
                // The original price is shown only when it differs from the price, so undiscounted
                // fees show a single figure.
                if (fee.price == fee.originalPrice) {
                    holder.txtOriginalPrice.visibility = View.GONE
                } else {
                    holder.txtOriginalPrice.visibility = View.VISIBLE
                    holder.txtOriginalPrice.text = "¥ " + DecimalFormat("0.00").format(fee.originalPrice)
                    holder.txtOriginalPrice.paint.flags = holder.txtOriginalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Clicking the fee that is already selected does nothing, so onSelected
                        // fires only when the selection changes.
                        if (fee.isSelected) return

                        // Mark only the clicked fee as selected among the layout-1 items
                        @Suppress("StaticFieldLeak")
                        object : AsyncTask<List<RenewalFee>, Void, List<RenewalFee>>() {
                            /**
                             * The background step only passes the filtered list through; the flags
                             * are updated in onPostExecute, which AsyncTask runs on the main
                             * thread.
                             */
                            override fun doInBackground(vararg lists: List<RenewalFee>): List<RenewalFee> {
                                return lists[0]
                            }

                            override fun onPostExecute(result: List<RenewalFee>?) {
                                // Only fees with layoutId 1 are in the list, so fees of other
                                // layouts keep their isSelected; each item is compared with the
                                // clicked fee using ==, that is equals.
                                result?.forEach { item -> item.isSelected = item == fee }
                                // The whole list is redrawn because the row that was selected
                                // before is not tracked by position.
                                notifyDataSetChanged()
                                onSelected.invoke(fee)
                            }
                        }.execute(list.filter { it.layoutId == 1 })
                    }
                })
            }
            is ViewHolder2 -> {

            }
            is ViewHolder3 -> {
                (holder.itemView as TextView).text = fee.title
            }
        }
    }

    companion object {
        /**
         * Looks up the five text views once per holder, so each bind reuses them instead of
         * searching the view tree again.
         */
        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtDiscount = itemView.findViewById<TextView>(R.id.txtDiscount)
            val txtDescription = itemView.findViewById<TextView>(R.id.txtDescription)
            val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)
            val txtOriginalPrice = itemView.findViewById<TextView>(R.id.txtOriginalPrice)
        }

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView)

        class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
