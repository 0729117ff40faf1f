/*
 * Binds Ship entries into item_ship rows. Each row parses the entry's time string once into epoch
 * milliseconds, formats that value twice for a date field and a clock field, and shows the text
 * content. The ship type decides whether a start or end marker image shows, or none. All parsing
 * goes through a single SimpleDateFormat held by the adapter.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Ship
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ShipAdapter(
    list: List<Ship>
) : CommonAdapter<Ship>(list) {

    override fun getLayoutId(): Int = R.layout.item_ship

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Throws if the inherited list is null or the position is outside it.
        val data = list!![position] as Ship
        holder.itemView.run {
            val txtDate = findViewById<TextView>(R.id.txtDate)
            val txtTime = findViewById<TextView>(R.id.txtTime)
            val txtContent = findViewById<TextView>(R.id.txtContent)
            val imgStart = findViewById<ImageView>(R.id.imgStart)

            // The millisecond value is reused, so the date and time fields always come from the
            // same parse or from the same fallback.
            val timestamp = getTimestamp(data.time)
            txtDate.text = timestamp.toTime("MM-dd")
            txtTime.text = timestamp.toTime("HH:mm:ss")
            txtContent.text = data.content
            // Every branch sets the visibility, so a recycled row that last showed a marker loses
            // it when bound to a NORMAL entry.
            when (data.type) {
                Ship.ShipType.NORMAL -> imgStart.visibility = View.GONE
                Ship.ShipType.START -> {
                    imgStart.visibility = View.VISIBLE
                    imgStart.setImageResource(R.drawable.logistics_start)
                }
                Ship.ShipType.END -> {
                    imgStart.visibility = View.VISIBLE
                    imgStart.setImageResource(R.drawable.logistics_end)
                }
            }
        }
    }

    /**
     * Uses the default locale and time zone, and is lenient by default, so some out-of-range
     * fields roll over instead of failing.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    // Falls back to the current time when the string can't be parsed
    private fun getTimestamp(str: String): Long {
        val date = try {
            simpleDateFormat.parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }

        return date.time
    }
}
