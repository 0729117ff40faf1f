/*
 * Binds NewActivity items to rows that show a sized image, a title, a summary and a time. The
 * image width and height come from the bannerWidth given to the constructor and are computed once.
 * The summary goes through setIndentedText and the time through toTime. A click opens
 * NewsDetailActivity with the item's id and its free flag.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NewActivity
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.eentertainment.util.setIndentedText
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class NewActivityAdapter(list: List<NewActivity>, bannerWidth: Int) : CommonAdapter<NewActivity>(list) {

    private val CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH = 0.2897033f
    private val ASPECT_RATIO_CONCERT_IMG = 1.1527778f
    /**
     * Width is a fixed fraction of bannerWidth, truncated; for example, 1080 × 0.2897033 = 312.88,
     * which becomes 312.
     */
    private val concertImgWidth = (bannerWidth * CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH).toInt()
    /**
     * Height is derived from the truncated width using the aspect ratio, so 312 / 1.1527778 =
     * 270.65, which becomes 270.
     */
    private val concertImgHeight = (concertImgWidth / ASPECT_RATIO_CONCERT_IMG).toInt()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.apply {
            val img = itemView.findViewById<ImageView>(R.id.img1)
            val title = itemView.findViewById<TextView>(R.id.txtTitle)
            val summary = itemView.findViewById<TextView>(R.id.txtSummary)
            val time = itemView.findViewById<TextView>(R.id.txtTime)
            (img.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = concertImgWidth
                height = concertImgHeight
                // Reassigning the params triggers a relayout with the new size.
                img.layoutParams = this
            }
            // The Glide load runs only when a context is present.
            itemView.context?.let {
                Glide.with(it)
                        .load(item.img)
                        .apply(GLIDE_OPTIONS)
                        .into(img)
            }
            title.text = item.title
            summary.setIndentedText(item.summary)
            time.text = item.time.toTime()
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, NewsDetailActivity::class.java)
                intent.putExtra("CONTENT_ID", item.id)
                // The free flag travels with the id so the detail screen gets both.
                intent.putExtra("IS_FREE",item.isFree)
                itemView.context?.startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_e_6
    }

}
