/*
 * Binds Star items into item_star rows. Each row loads the avatar with Glide into a circular image
 * view, shows a dot for new stars, and sets the name. A click opens StarDetailActivity with the
 * star's id under the "STAR_ID" extra. isShowPlaceholder picks one of two shared Glide option
 * sets.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.ui.StarDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR_NO_PLACEHOLDER
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class StarAdapter(
    list: List<Star>
) : CommonAdapter<Star>(list) {

    override fun getLayoutId(): Int = R.layout.item_star

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            val data = list!![position] as Star
            val avatar = findViewById<CircleImageView>(R.id.imgCover)
            val dot = findViewById<View>(R.id.dot)
            val txtName = findViewById<TextView>(R.id.txtName)
            // Glide is tied to the row view's context.
            Glide.with(context)
                .load(data.img)
                .apply(
                    if (data.isShowPlaceholder) GLIDE_OPTIONS_AVATAR else GLIDE_OPTIONS_AVATAR_NO_PLACEHOLDER
                )
                .into(avatar)
            // The visibility is set in both cases, because a recycled row could still show the dot
            // from an earlier item.
            dot.visibility = if (data.isNew) View.VISIBLE else View.GONE
            txtName.text = data.name
            setOnClickListener {
                val intent = Intent(context, StarDetailActivity::class.java)
                // StarFollowedByFanAdapter uses the same key, so both lists open the detail screen
                // the same way.
                intent.putExtra("STAR_ID", data.id)
                context.startActivity(intent)
            }
        }
    }
}
