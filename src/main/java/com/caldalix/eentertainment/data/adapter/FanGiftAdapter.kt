package com.caldalix.eentertainment.data.adapter

import android.os.AsyncTask
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanGift
import com.caldalix.ui.adapter.CommonAdapter

class FanGiftAdapter(
    list: List<FanGift>,
    private val screenWidth: Int,
    private val onGiftSelected: (FanGift) -> Unit
) : CommonAdapter<FanGift>(list) {
    override fun getLayoutId(): Int = R.layout.item_fan_gift

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        //init views
        val gift = list[position] as FanGift
        val itemView: View = holder.itemView
        val img = itemView.findViewById<ImageView>(R.id.img)

        //set image height from screen width
        val lp = img.layoutParams as FrameLayout.LayoutParams
        // Height is a quarter of the screen width minus 50 px; a 1080 px wide screen gives 220 px.
        lp.height = screenWidth / 4 - 50
        img.layoutParams = lp

        //bind data
        Glide.with(itemView.context)
            .load(gift.img)
            .into(img)
        if (gift.isSelected) {
            itemView.setBackgroundResource(R.drawable.bg_white_red_dashedborder_radius)
        } else {
            // Resource 0 clears the dashed border that a recycled view may still show from a
            // selected gift.
            itemView.setBackgroundResource(0)
        }

        //set click listener
        itemView.setOnClickListener {
            // Tapping the gift that is already selected starts no task and fires no callback.
            if (gift.isSelected) {
                return@setOnClickListener
            }

            object : AsyncTask<List<FanGift>, Unit, Unit>() {
                override fun doInBackground(vararg params: List<FanGift>?) {
                }

                override fun onPostExecute(result: Unit?) {
                    // Change the flags and refresh on the main thread, then report the choice.
                    // Only the tapped gift ends up selected, so at most one gift carries the
                    // border.
                    list.forEach { it.isSelected = it == gift }
                    notifyDataSetChanged()
                    onGiftSelected(gift)
                }
            }.execute(list)

        }
    }
}
