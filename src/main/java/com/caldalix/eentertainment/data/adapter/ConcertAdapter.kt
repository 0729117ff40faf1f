/*
 * Binds concert listings into item_shop_5 rows on top of CommonAdapter, which holds the list and
 * inflates the layout named by getLayoutId. The poster size is worked out once from the banner
 * width at construction and applied to each row's image on bind. Tapping a row opens
 * ConcertDetailActivity for that concert.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Concert
import com.caldalix.eentertainment.ui.ConcertDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.eentertainment.util.toTime2
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class ConcertAdapter(list: List<Concert>, bannerWidth: Int): CommonAdapter<Concert>(list) {

    companion object {
        private const val CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH = 0.2547993f
        private const val ASPECT_RATIO_CONCERT_IMG = 0.7542373f
    }

    /**
     * Both sizes are fixed at construction and truncated to whole pixels: a bannerWidth of 1000
     * gives a width of 254 and a height of 254 / 0.7542373, about 336.
     */
    private val concertImgWidth = (bannerWidth * CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH).toInt()
    private val concertImgHeight = (concertImgWidth / ASPECT_RATIO_CONCERT_IMG).toInt()

    override fun getLayoutId(): Int = R.layout.item_shop_5

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val concert = list[position]
        holder.itemView.run {
            val img: ImageView = findViewById(R.id.img1)
            val txtTitle: TextView = findViewById(R.id.txtTitle)
            val txtTime: TextView = findViewById(R.id.txtTime)
            val txtPlace: TextView = findViewById(R.id.txtPlace)
            val txtPrice: TextView = findViewById(R.id.txtPrice)
            // The cast requires img's direct parent to be a ConstraintLayout, since any other
            // parent makes it throw. Setting the size on every bind keeps recycled rows
            // consistent.
            val params = img.layoutParams as ConstraintLayout.LayoutParams
            params.width = concertImgWidth; params.height = concertImgHeight
            Glide.with(context).load(concert.img).apply(GLIDE_OPTIONS).into(img)
            txtTitle.text = concert.title
            txtTime.text = concert.time.toTime2("yyyy-MM-dd")
            txtPlace.text = "${concert.city}  |  ${concert.venue}"
            txtPrice.text = "￥${concert.price}起"

            // The detail screen receives the concert id as PRODUCT_ID and its version under
            // VERSION.
            setOnClickListener {
                val intent = Intent(context, ConcertDetailActivity::class.java)
                intent.putExtra("PRODUCT_ID", concert.id)
                intent.putExtra("VERSION", concert.version)
                context.startActivity(intent)
            }
        }
    }
}
