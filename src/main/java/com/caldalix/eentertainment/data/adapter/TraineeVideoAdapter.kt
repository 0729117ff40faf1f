/*
 * Binds secondary video rows from a list of News beans into item_video_secondary. Each row shows a
 * cover, the title, the formatted time with the author, play and like counts, the duration, and a
 * corner label on paid items. Row taps go only to the onVideoClick callback supplied by the
 * caller.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.adapter.CommonAdapter

class TraineeVideoAdapter(list: MutableList<News>, private val onVideoClick: (bean: News) -> Unit) : CommonAdapter<News>(list) {
    private val VIDEO_WIDTH_TO_WHOLE_WIDTH = 0.49666223f
    /**
     * Banner-style Glide options reused for every cover image.
     */
    private val mGlideOption = GLIDE_OPTIONS_BANNER

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.apply {
            val imgCover = findViewById<ImageView>(R.id.imgCover)
            val txtTitle = findViewById<TextView>(R.id.txtTitle)
            val txtTime = findViewById<TextView>(R.id.txtTime)
            val txtPlay = findViewById<TextView>(R.id.txtPlay)
            val txtLike = findViewById<TextView>(R.id.txtLike)
            val cornerLabelView = findViewById<CornerLabelView>(R.id.cornerLabelView)
            val txtDuration = findViewById<TextView>(R.id.txtDuration)

            // The cover is requested only when the view has a context; otherwise imgCover keeps
            // whatever it last showed.
            context?.let {
                Glide.with(it).load(bean.img).apply(mGlideOption).into(imgCover)
            }
            txtTitle.text = bean.title
            // bean.time is turned into text by the toTime extension, then joined with the author
            // by a spaced bar.
            txtTime.text = "${bean.time.toTime()}  |  ${bean.author}"
            txtPlay.text = bean.play.toString()
            // The corner label marks videos that are not free: isFree true hides it with GONE, and
            // false shows it.
            cornerLabelView.visibility = if(bean.isFree) View.GONE else View.VISIBLE
            txtLike.text = bean.likeCount.toString()
            txtDuration.text = bean.duration

            setOnClickListener {
                onVideoClick(bean)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_video_secondary
    }
}
