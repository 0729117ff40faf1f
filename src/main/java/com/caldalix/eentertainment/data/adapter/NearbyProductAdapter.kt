/*
 * Binds NearbyProduct items to rows showing an image, a title and a yuan price. Each image height
 * is scaled from the bannerWidth given to the constructor. A click on a row opens
 * NearbyProductDetailActivity with the product's id and version.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NearbyProduct
import com.caldalix.eentertainment.ui.NearbyProductDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import java.text.DecimalFormat

class NearbyProductAdapter(list: List<NearbyProduct>, bannerWidth: Int) : CommonAdapter<NearbyProduct>(list) {

    private val PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.389899f
    /**
     * Computed once at construction and truncated by toInt; for example, bannerWidth 1080 gives
     * 1080 × 0.389899 = 421.09, so the height is 421.
     */
    private val productImgHeight = (bannerWidth * PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH).toInt()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.apply {
            val img = itemView.findViewById<ImageView>(R.id.img1)
            val tvTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val tvRestPrice = itemView.findViewById<TextView>(R.id.txtPrice)
            (img.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = productImgHeight
                // Assigning the params back through setLayoutParams makes the view request a new
                // layout with the changed height.
                img.layoutParams = this
            }
            Glide.with(itemView.context)
                    .load(item.img)
                    .apply(GLIDE_OPTIONS)
                    .into(img)
            tvTitle.text = item.title
            // The "0.00" pattern always shows two decimals, so a price of 3.5 shows as "¥ 3.50"
            // and 0 shows as "¥ 0.00".
            tvRestPrice.text = "¥ ${DecimalFormat("0.00").format(item.price)}"
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, NearbyProductDetailActivity::class.java)
                intent.putExtra("PRODUCT_ID", item.id)
                // The detail screen receives the version along with the id.
                intent.putExtra("VERSION", item.version)
                itemView.context.startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_shop_6
    }
}
