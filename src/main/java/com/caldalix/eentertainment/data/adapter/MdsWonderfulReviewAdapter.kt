/*
 * Binds each MdsWonderfulReview to an item_mds_wonderful_review row with a rounded cover image, a
 * name, and a corner label that is hidden for free items. The cover uses GLIDE_OPTIONS rather than
 * the banner options used by the other review adapter. A tap forwards the bean to onVideoClick.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.makeramen.roundedimageview.RoundedImageView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MdsWonderfulReview
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

/**
 * 明档上探 精彩回顾 视频item adapter
 */
class MdsWonderfulReviewAdapter(
    list: List<MdsWonderfulReview>,
    private val onVideoClick: (MdsWonderfulReview) -> Unit
) : CommonAdapter<MdsWonderfulReview>(list) {

    private val mGlideOption = GLIDE_OPTIONS

    override fun getLayoutId(): Int = R.layout.item_mds_wonderful_review

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean: MdsWonderfulReview = list[position]
        // 获取item的布局
        val view = holder.itemView
        // 获取item内的页面组件
        val imgVideoCover = view.findViewById<RoundedImageView>(R.id.img1)
        val txtName = view.findViewById<TextView>(R.id.txtTitle)
        val cornerLabelView = view.findViewById<CornerLabelView>(R.id.cornerLabelView)

        //设置组件
        Glide.with(view.context)
            .load(bean.imgUrl)
            .apply(mGlideOption)
            .into(imgVideoCover)
        txtName.text = bean.name
        // Visibility is written on every bind so recycled rows follow the current bean's isFree.
        cornerLabelView.visibility = if (bean.isFree) View.GONE else View.VISIBLE

        //设置监听器
        // 设置item的点击事件
        view.setOnClickListener { onVideoClick(bean) }
    }

}
