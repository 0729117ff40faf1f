package com.caldalix.eentertainment.data.adapter

import android.graphics.Color
import android.os.AsyncTask
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NearbyProductType
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class NearbyProductTypeAdapter(list: List<NearbyProductType>, val onTypeSelected: (NearbyProductType) -> Unit) : CommonAdapter<NearbyProductType>(list) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.apply {
            (itemView as TextView).apply {
                text = item.title
                // Both branches set background and color so a recycled view never keeps the other
                // state.
                if (item.isSelected) {
                    setBackgroundResource(R.drawable.bg_grey_dc_red_border_radius_5)
                    setTextColor(Color.parseColor("#f32828"))
                } else {
                    setBackgroundResource(R.drawable.bg_grey_dc_radius_5)
                    setTextColor(Color.parseColor("#4d4d4d"))
                }
                setOnClickListener {
                    // Tapping the type that is already selected reports it again without
                    // reselecting or refreshing.
                    if (item.isSelected) {
                        onTypeSelected.invoke(item)
                        return@setOnClickListener
                    }
                    // Mark only the clicked type as selected, then refresh and report it
                    object : AsyncTask<List<NearbyProductType>, Unit, Unit>() {
                        override fun doInBackground(vararg params: List<NearbyProductType>?) {
                        }

                        override fun onPostExecute(result: Unit?) {
                            // Runs on the main thread, where the flags are updated before the
                            // refresh and callback, so both see the new selection.
                            // Uses ==, so any item equal to the clicked one is marked selected as
                            // well.
                            list.forEach { it.isSelected = it == item }
                            notifyDataSetChanged()
                            onTypeSelected.invoke(item)
                        }

                    }.execute(list)

                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_nearby_product_type
    }
}
