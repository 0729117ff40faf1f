/*
 * Binds each AreaVideo to an item_video_secondary row. The cover loads through Glide with the
 * shared banner options, and the text fields show the title, the formatted time with the author,
 * the play and like counts, and the duration. A corner label marks videos that are not free, and
 * tapping the row passes the video to onVideoClick.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.czy1121.view.CornerLabelView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.AreaVideo
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class AreaVideoAdapter(
    list: List<AreaVideo>,
    bannerWidth: Int,
    private val onVideoClick: (AreaVideo) -> Unit
) : CommonAdapter<AreaVideo>(list) {

    /**
     * The shared request options for the cover image, applied on every bind.
     */
    private val mGlideOption: RequestOptions = GLIDE_OPTIONS_BANNER

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.apply {
            val imgCover = findViewById<ImageView>(R.id.imgCover)
            val txtTitle = findViewById<TextView>(R.id.txtTitle)
            val txtTime = findViewById<TextView>(R.id.txtTime)
            val txtPlay = findViewById<TextView>(R.id.txtPlay)
            val txtLike = findViewById<TextView>(R.id.txtLike)
            val cornerLabelView = findViewById<CornerLabelView>(R.id.cornerLabelView)
            val txtDuration = findViewById<TextView>(R.id.txtDuration)

            // Glide is started only after a null check on the row's context.
            context?.let {
                Glide.with(it).load(bean.imgUrl).apply(mGlideOption).into(imgCover)
            }
            txtTitle.text = bean.title
            // The raw time passes through toTime before being joined to the author with a spaced
            // bar.
            txtTime.text = "${bean.time.toTime()}  |  ${bean.author}"
            txtPlay.text = bean.play.toString()
            // The corner label shows only when isFree is false.
            cornerLabelView.visibility = if (bean.isFree) View.GONE else View.VISIBLE
            txtLike.text = bean.likeCount.toString()
            txtDuration.text = bean.duration

            setOnClickListener { onVideoClick(bean) }
        }
    }

    override fun getLayoutId() = R.layout.item_video_secondary
}
