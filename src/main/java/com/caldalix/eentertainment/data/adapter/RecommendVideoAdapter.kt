/*
 * Binds recommended videos into secondary video rows and passes taps to onVideoClick. Each bind
 * loads the cover with the shared banner Glide options and fills in the title, the formatted time
 * with the author, the play and like counts, the duration and a corner label.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RecommendVideo
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class RecommendVideoAdapter(list:List<RecommendVideo>,bannerWidth:Int, private val onVideoClick:(RecommendVideo) -> Unit) : CommonAdapter<RecommendVideo>(list) {

    private val VIDEO_WIDTH_TO_WHOLE_WIDTH = 0.49666223f

    private val videoHeight = (bannerWidth * VIDEO_WIDTH_TO_WHOLE_WIDTH).toInt()


    /**
     * Holds the shared GLIDE_OPTIONS_BANNER, so every cover is loaded with the same request
     * options.
     */
    private val mGlideOption = GLIDE_OPTIONS_BANNER

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val video = list[position]
        val itemView = holder.itemView

        val imgCover = itemView.findViewById<ImageView>(R.id.imgCover)
        val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
        val txtPlay = itemView.findViewById<TextView>(R.id.txtPlay)
        val txtLike = itemView.findViewById<TextView>(R.id.txtLike)
        val cornerLabelView = itemView.findViewById<CornerLabelView>(R.id.cornerLabelView)
        val txtDuration = itemView.findViewById<TextView>(R.id.txtDuration)

        val context = itemView.context
        // Glide.with needs a context, so the cover load is skipped if the view has none.
        if (context != null) {
            Glide.with(context).load(video.imgUrl).apply(mGlideOption).into(imgCover)
        }

        txtTitle.text = video.title

        // Time and author share one line split by a spaced bar, for example "<formatted time>  |
        // <author>".
        txtTime.text = "${video.time.toTime()}  |  ${video.author}"

        txtPlay.text = video.play.toString()

        // The corner label appears only on videos that are not free; GONE takes it out of the
        // layout for free ones.
        cornerLabelView.setVisibility(if (video.isFree) View.GONE else View.VISIBLE)

        txtLike.text = video.likeCount.toString()

        txtDuration.text = video.duration

        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                onVideoClick(video)

            }

        })

    }

    override fun getLayoutId(): Int {

        return R.layout.item_video_secondary

    }

}
