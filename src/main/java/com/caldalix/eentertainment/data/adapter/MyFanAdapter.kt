/*
 * Binds each MyFan to an item_my_fan row. Glide loads the avatar into a CircleImageView, and the
 * name and summary are filled in. A tap opens FanDetailActivity for that fan's userId. The avatar
 * options are fixed when the adapter is built, so every row shares them.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MyFan
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 我的粉丝列表
 */
class MyFanAdapter(list: List<MyFan>) : CommonAdapter<MyFan>(list) {
    override fun getLayoutId() = R.layout.item_my_fan

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list.get(position)
        val itemView  = holder.itemView
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.imgAvatar)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val txtSummary = itemView.findViewById<TextView>(R.id.txtSummary)

        //调用Glide框架加载头像，并应用配置项
        Glide.with(itemView.context).load(bean.avatar).apply(mGlideOption).into(imgAvatar)
        txtName.text = bean.name
        // setText is used here, unlike the property syntax on the line above; both assign the
        // summary string to the view.
        txtSummary.setText(bean.summary)

        // The userId, not the row position, goes under the "FAN_ID" key, so the detail screen does
        // not depend on list order.
        itemView.setOnClickListener {
            Intent(itemView.context, FanDetailActivity::class.java)
                    .putExtra("FAN_ID",bean.userId)
                    .run { itemView.context.startActivity(this) }
        }
    }

    //接收加载图片的配置项
    private val mGlideOption = GLIDE_OPTIONS_AVATAR
}
