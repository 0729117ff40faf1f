/*
 * Lists stars that a fan follows, each with an avatar, a name and a summary. A click opens
 * StarDetailActivity with the entry's starId under "STAR_ID". Every avatar loads with the same
 * Glide options.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.StarFollowedByFan
import com.caldalix.eentertainment.ui.StarDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class StarFollowedByFanAdapter(
    list: List<StarFollowedByFan>
) : CommonAdapter<StarFollowedByFan>(list) {

    /**
     * Resolved once when the adapter is built and shared by every row.
     */
    private val mGlideOption = GLIDE_OPTIONS_AVATAR

    override fun getLayoutId(): Int = R.layout.item_star_followed_by_fan

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            val data = list!![position] as StarFollowedByFan
            val avatar = findViewById<CircleImageView>(R.id.avatar)
            val txtName = findViewById<TextView>(R.id.txtName)
            val txtSummary = findViewById<TextView>(R.id.txtSummary)
            // Every bind starts a new load into the avatar view.
            Glide.with(context).load(data.avatar).apply(mGlideOption).into(avatar)
            txtName.text = data.name
            txtSummary.text = data.summary
            setOnClickListener {
                val intent = Intent(context, StarDetailActivity::class.java)
                // This sends starId, not an id of the followed entry itself, so the detail screen
                // gets the star's identifier.
                intent.putExtra("STAR_ID", data.starId)
                context.startActivity(intent)
            }
        }
    }
}
