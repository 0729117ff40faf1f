/*
 * Binds each StarRanking row of the idol ranking list: a medal image or a rank number, the avatar
 * loaded through Glide, the name and the coin count. Rows are read from the list held by
 * CommonAdapter by position. Tapping a row opens StarDetailActivity for that star.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.StarRanking
import com.caldalix.eentertainment.ui.StarDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 偶像排行榜适配器
 */
class StarRankingAdapter(list: List<StarRanking>) : CommonAdapter<StarRanking>(list) {

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = list[position]
        val imgRank = itemView.findViewById<ImageView>(R.id.imgRank)
        val txtRank = itemView.findViewById<TextView>(R.id.txtRank)
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.imgAvatar)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val txtStar = itemView.findViewById<TextView>(R.id.txtStar)

        // Ranks 1 to 3 get a medal drawable and hide the number. Every branch sets the visibility
        // of both views because a recycled row may still show the other state from an earlier
        // bind.
        when (item.rank) {
            1 -> {
                imgRank.visibility = View.VISIBLE
                txtRank.visibility = View.GONE
                imgRank.setImageResource(R.drawable.rank_1)
            }
            2 -> {
                imgRank.visibility = View.VISIBLE
                txtRank.visibility = View.GONE
                imgRank.setImageResource(R.drawable.rank_2)
            }
            3 -> {
                imgRank.visibility = View.VISIBLE
                txtRank.visibility = View.GONE
                imgRank.setImageResource(R.drawable.rank_3)
            }
            else -> {
                // INVISIBLE rather than GONE keeps the medal's space in the layout, so a number
                // such as rank 7 is drawn while the image still takes its room.
                imgRank.visibility = View.INVISIBLE
                txtRank.visibility = View.VISIBLE
                txtRank.text = "${item.rank}"
            }
        }

        Glide.with(itemView.context)
            .load(item.avatar)
            .apply(GLIDE_OPTIONS_AVATAR)
            .into(imgAvatar)

        txtName.text = item.name

        // Coins are shown as plain digits, e.g. 1200 becomes the text 1200.
        txtStar.text = "${item.coins}"

        // The star id travels as the STAR_ID extra, and the detail screen needs the same key.
        itemView.setOnClickListener {
            val intent = Intent(itemView.context, StarDetailActivity::class.java)
            intent.putExtra("STAR_ID", item.starId)
            itemView.context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_star_ranking
    }
}
