/*
 * Binds each MyFollow entry to a row that shows an avatar, a name and a summary. A click on the
 * row opens a detail screen picked by the entry's role. The USER role sends userId under "FAN_ID".
 * The STAR and TRAINEE roles send id under "STAR_ID". Any other role makes the click do nothing.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MyFollow
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.eentertainment.ui.StarDetailActivity
import com.caldalix.eentertainment.ui.TraineeDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class MyFollowAdapter(list: List<MyFollow>) : CommonAdapter<MyFollow>(list) {

    /**
     * Kept once per adapter so every row's avatar load uses the same Glide options.
     */
    private val mGlideOption = GLIDE_OPTIONS_AVATAR

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.apply {
            // Views are looked up on every bind, so item_my_follow must contain img, txtName and
            // txtSummary.
            val img = itemView.findViewById<CircleImageView>(R.id.img)
            val tvName = itemView.findViewById<TextView>(R.id.txtName)
            val tvSummary = itemView.findViewById<TextView>(R.id.txtSummary)
            Glide.with(itemView.context)
                    .load(item.avatar)
                    .apply(mGlideOption)
                    .into(img)
            tvName.text = item.name
            tvSummary.text = item.summary
            itemView.setOnClickListener {
                // The role is read when the click happens, using the item captured for this bind.
                when (item.role) {
                    MyFollow.Role.USER -> {
                        val intent = Intent(itemView.context, FanDetailActivity::class.java)
                        // Fans are identified by userId, while stars and trainees use id.
                        intent.putExtra("FAN_ID", item.userId)
                        itemView.context.startActivity(intent)
                    }
                    MyFollow.Role.STAR -> {
                        val intent = Intent(itemView.context, StarDetailActivity::class.java)
                        intent.putExtra("STAR_ID", item.id)
                        itemView.context.startActivity(intent)
                    }
                    MyFollow.Role.TRAINEE -> {
                        val intent = Intent(itemView.context, TraineeDetailActivity::class.java)
                        // Trainees reuse the "STAR_ID" key, but they open TraineeDetailActivity.
                        intent.putExtra("STAR_ID", item.id)
                        itemView.context.startActivity(intent)
                    }
                    else -> {

                    }
                }

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_my_follow
    }
}
