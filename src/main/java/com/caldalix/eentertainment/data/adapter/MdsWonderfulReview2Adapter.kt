/*
 * Binds each MdsWonderfulReview2 to an item_video_secondary row. Each row shows a cover image
 * loaded with the banner Glide options, the title, the formatted time with the author, the play
 * count, the like count and the duration. A corner label is shown only for items that are not
 * free. Tapping a row passes its bean to onVideoClick, leaving whatever happens next to the
 * caller.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MdsWonderfulReview2
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

/**
 * 明档上探 精彩回顾 视频item adapter
 */
class MdsWonderfulReview2Adapter(
    list: List<MdsWonderfulReview2>,
    private val onVideoClick: (MdsWonderfulReview2) -> Unit
) : CommonAdapter<MdsWonderfulReview2>(list) {

    /**
     * Held once per adapter and reused for every cover load in onBindViewHolder.
     */
    private val mGlideOption = GLIDE_OPTIONS_BANNER

    override fun getLayoutId(): Int = R.layout.item_video_secondary

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean: MdsWonderfulReview2 = list[position]
        // 获取item的布局
        val view = holder.itemView
        // 获取item内的页面组件
        val imgVideoCover = view.findViewById<ImageView>(R.id.imgCover)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtTimeAuthor = view.findViewById<TextView>(R.id.txtTime)
        val txtPlay = view.findViewById<TextView>(R.id.txtPlay)
        val cornerLabelView = view.findViewById<CornerLabelView>(R.id.cornerLabelView)
        val txtLike = view.findViewById<TextView>(R.id.txtLike)
        val txtDuration = view.findViewById<TextView>(R.id.txtDuration)

        //设置组件
        Glide.with(view.context)
            .load(bean.imgUrl)
            .apply(mGlideOption)
            .into(imgVideoCover)
        txtTitle.text = bean.title
        // time goes through toTime and is joined to the author by two spaces, a bar and two
        // spaces, e.g. "<time>  |  <author>".
        txtTimeAuthor.text = bean.time.toTime() + "  |  " + bean.author
        // The play count is formatted by toCount, while likeCount below is shown as its raw
        // toString.
        txtPlay.text = bean.play.toCount()
        // Both branches are written so a recycled row does not keep the previous item's label
        // visibility.
        cornerLabelView.visibility = if (bean.isFree) View.GONE else View.VISIBLE
        txtLike.text = bean.likeCount.toString()
        // duration is shown exactly as stored, with no formatting.
        txtDuration.text = bean.duration

        //设置监听器
        // 设置item的点击事件
        view.setOnClickListener { onVideoClick(bean) }
    }

}
