/*
 * Binds a list of Share entries to the item_share layout given to CommonAdapter. For each entry it
 * shows a platform icon and a display name, both chosen from the entry's SharePlatform value.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.ImageView
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Share
import com.caldalix.eentertainment.util.SharePlatform
import com.caldalix.ui.adapter.CommonAdapter

class ShareAdapter(list: List<Share>) : CommonAdapter<Share>(list) {
    override fun getLayoutId(): Int = R.layout.item_share

    /**
     * The icon and name views are looked up by id on every bind; the name goes into the view with
     * id txtTitle.
     */
    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val share = list[position]

        holder.itemView.apply {
            val imgPlatform = findViewById<ImageView>(R.id.imgPlatform)
            val txtPlatformName = findViewById<TextView>(R.id.txtTitle)

            // Each platform maps to a fixed label and drawable, and WEIXIN and TIMELINE are told
            // apart as WeChat chat (微信) and Moments (朋友圈), each with its own icon.
            when (share.platform) {
                SharePlatform.WEIBO -> {
                    txtPlatformName.text = "微博"
                    imgPlatform.setImageResource(R.drawable.ic_weibo)
                }
                SharePlatform.QZONE -> {
                    txtPlatformName.text = "QQ空间"
                    imgPlatform.setImageResource(R.drawable.qq_zone)
                }
                SharePlatform.QQ -> {
                    txtPlatformName.text = "QQ"
                    imgPlatform.setImageResource(R.drawable.ic_qq)
                }
                SharePlatform.WEIXIN -> {
                    txtPlatformName.text = "微信"
                    imgPlatform.setImageResource(R.drawable.ic_wechat)
                }
                SharePlatform.TIMELINE -> {
                    txtPlatformName.text = "朋友圈"
                    imgPlatform.setImageResource(R.drawable.ic_weixin_timeline)
                }
            }
        }
    }
}
