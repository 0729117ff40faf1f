/*
 * Shows shipping addresses as a radio-style list and reports a choice through onAddressSelected.
 * Each bind draws the checked or unchecked icon and the title colour from the item's isSelected
 * flag. Clicking a row that is already selected only calls the callback. Clicking any other row
 * starts an AsyncTask that does nothing in the background. Its onPostExecute then rewrites the
 * flags, refreshes the list and calls the callback.
 */
package com.caldalix.eentertainment.data.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ShippingAddress
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import android.os.AsyncTask

class ShippingAddressAdapter(
    list: List<ShippingAddress>,
    val onAddressSelected: (address: ShippingAddress) -> Unit
) : CommonAdapter<ShippingAddress>(list) {

    override fun getLayoutId(): Int = R.layout.item_shipping_address

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            val data = list!![position] as ShippingAddress
            val imgChecked = findViewById<ImageView>(R.id.imgChecked)
            val txtTitle = findViewById<TextView>(R.id.txtTitle)
            val txtPlace = findViewById<TextView>(R.id.txtPlace)
            // Both branches set the icon and the colour, so a recycled row never keeps the
            // previous item's look.
            if (data.isSelected) {
                imgChecked.setImageDrawable(
                    context.resources.getDrawable(R.drawable.icon_radio_48_000000)
                )
                txtTitle.setTextColor(Color.parseColor("#5072b2"))
            } else {
                imgChecked.setImageDrawable(
                    context.resources.getDrawable(R.drawable.icon_circle_48_cdcdcd)
                )
                txtTitle.setTextColor(Color.parseColor("#010001"))
            }
            txtTitle.text = data.title
            txtPlace.text = data.place
            // The listener captures this bind's data, so a rebind replaces it with the listener
            // for the row's new item.
            setOnClickListener {
                // No flags change here, so the list is not redrawn.
                if (data.isSelected) {
                    onAddressSelected(data)
                } else {
                    // Marks only the clicked address as selected, then refreshes the list
                    object : AsyncTask<List<ShippingAddress>, Unit, Unit>() {
                        /**
                         * The task exists to reach onPostExecute, which runs later on the main
                         * thread.
                         */
                        override fun doInBackground(vararg params: List<ShippingAddress>?) {
                        }

                        /**
                         * Runs on the main thread and updates the isSelected flags first, so the
                         * redraw and the callback both see them.
                         */
                        override fun onPostExecute(result: Unit?) {
                            // The comparison uses equals, so every entry equal to data is marked,
                            // not only the same instance.
                            list.forEach { address -> address.isSelected = address == data }
                            notifyDataSetChanged()
                            onAddressSelected(data)
                        }
                    }.execute(list!!)
                }
            }
        }
    }
}
