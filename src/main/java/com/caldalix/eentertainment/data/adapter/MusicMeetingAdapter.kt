/*
 * Binds each MusicMeeting to an item_shop_5 row. The poster size comes from the bannerWidth given
 * at construction, is worked out once into two fields, and is applied again on every bind. Glide
 * loads the poster, then the title, date, place and price are filled in. A tap opens
 * ConcertDetailActivity with the meeting's id and version.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MusicMeeting
import com.caldalix.eentertainment.ui.ConcertDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.eentertainment.util.toTime2
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

/**
 * 演唱会列表适配器
 */
class MusicMeetingAdapter(list: List<MusicMeeting>, bannerWidth: Int) :
        CommonAdapter<MusicMeeting>(list) {
    override fun getLayoutId() = R.layout.item_shop_5

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val meeting = list.get(position)
        val itemView = holder.itemView
        //获取图片控件
        val img1 = itemView.findViewById<ImageView>(R.id.img1)

        val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
        val txtPlace = itemView.findViewById<TextView>(R.id.txtPlace)
        val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)

        //设置图片的宽高
        val layoutParams = img1.layoutParams as ConstraintLayout.LayoutParams
        // The same two sizes go to every row, so all posters match however large the source images
        // are.
        layoutParams.width = concertImgWidth
        layoutParams.height = concertImgHeight

        //调用Glide框架加载图片，并应用配置项
        Glide.with(itemView.context).load(meeting.img).apply(GLIDE_OPTIONS).into(img1)
        txtTitle.text = meeting.title
        //展示成这样的日期格式：yyyy-MM-dd
        txtTime.text = meeting.time.toTime2("yyyy-MM-dd")
        // Gives text such as "Beijing  |  Workers Stadium", with two spaces on each side of the
        // bar.
        txtPlace.text = meeting.city + "  |  " + meeting.venue
        txtPrice.text = "￥" + meeting.price + "起"

        // The extra keys are plain strings, so renaming one here means changing the matching read
        // in the detail screen too.
        itemView.setOnClickListener {
            Intent(itemView.context, ConcertDetailActivity::class.java)
                    .putExtra("PRODUCT_ID", meeting.id)
                    .putExtra("VERSION", meeting.version)
                    .putExtra("ORDER_TYPE", 4)
                    .run { itemView.context.startActivity(this) }
        }
    }

    // 演唱会图片的宽高
    private val CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH = 0.2547993f
    private val ASPECT_RATIO_CONCERT_IMG = 0.7542373f
    /**
     * Worked example: a bannerWidth of 1080 gives 1080 * 0.2547993 = 275.18, which truncates to
     * 275 px.
     */
    private val concertImgWidth: Int = (bannerWidth * CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH).toInt()
    /**
     * The ratio is width over height, so dividing makes the poster taller than wide: 275 /
     * 0.7542373 = 364.6, truncated to 364 px.
     */
    private val concertImgHeight: Int = (concertImgWidth / ASPECT_RATIO_CONCERT_IMG).toInt()
}
