/*
 * Binds each Trainee row of the trainee list: the avatar loaded through Glide, a small new marker
 * and the name. Tapping a row opens TraineeDetailActivity with the trainee's id.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Trainee
import com.caldalix.eentertainment.ui.TraineeDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 练习生列表适配器
 */
class TraineeAdapter(list: List<Trainee>) : CommonAdapter<Trainee>(list) {

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val item = list[position]
        val itemView = holder.itemView
        // The avatar view has the id imgCover in item_star. The CircleImageView type here must
        // match the view in that layout.
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.imgCover)
        val dot = itemView.findViewById<View>(R.id.dot)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)

        Glide.with(itemView.context)
                .load(item.img)
                .apply(GLIDE_OPTIONS_AVATAR)
                .into(imgAvatar)

        //显示“新”小标识
        dot.visibility = if (item.isNew) View.VISIBLE else View.GONE

        txtName.text = item.name

        itemView.setOnClickListener {
            val intent = Intent(itemView.context, TraineeDetailActivity::class.java)
            // The id goes under the same STAR_ID key that the star ranking rows use.
            intent.putExtra("STAR_ID", item.id)
            itemView.context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_star
    }

}
