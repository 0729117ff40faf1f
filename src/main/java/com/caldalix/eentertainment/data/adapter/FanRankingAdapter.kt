/*
 * Binds each fan ranking row: a medal image for ranks 1 to 3 or the number as text otherwise, plus
 * the avatar, name, diamond and coin counts, and a follow button styled by the follow flag. Follow
 * taps pass the ranking and the wanted new state to onFollowClick without changing the row. A row
 * tap calls onDetailClick, then opens FanDetailActivity with the fan's user id.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanRanking
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.ui.adapter.CommonAdapter

import de.hdodenhof.circleimageview.CircleImageView

class FanRankingAdapter(
    list: List<FanRanking>,
    val onFollowClick: (FanRanking, Boolean) -> Unit,
    val onDetailClick: (FanRanking) -> Unit
) : CommonAdapter<FanRanking>(list) {
    override fun getLayoutId(): Int = R.layout.item_fan_ranking

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {

        //init views
        val ranking = list[position] as FanRanking
        val itemView: View = holder.itemView
        val imgRank = itemView.findViewById<ImageView>(R.id.imgRank)
        val txtRank = itemView.findViewById<TextView>(R.id.txtRank)
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.imgAvatar)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val imgCrown = itemView.findViewById<ImageView>(R.id.imgCrown)
        val txtDiamond = itemView.findViewById<TextView>(R.id.txtDiamond)
        val txtFollow = itemView.findViewById<TextView>(R.id.txtFollow)
        val txtCoins = itemView.findViewById<TextView>(R.id.txtStar)


        //  bind data
        when (ranking.rank) {
            1 -> {
                // Each branch sets both visibilities because a reused holder may still carry the
                // state from a previous row.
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
                // INVISIBLE keeps the image's space in the layout, while the GONE in the medal
                // branches removes the text's space.
                imgRank.visibility = View.INVISIBLE
                txtRank.visibility = View.VISIBLE
                txtRank.text = ranking.rank.toString()
            }
        }

        Glide.with(itemView.context)
            .load(ranking.avatar)
            .apply(GLIDE_OPTIONS_AVATAR)
            .into(imgAvatar)
        txtName.text = ranking.name
        txtDiamond.text = ranking.diamond.toString()
        // Both branches set text, colour and background, so a reused row never keeps the other
        // state's look.
        if (ranking.isFollowed) {
            txtFollow.text = "已关注"
            txtFollow.setTextColor(Color.parseColor("#ffffff"))
            txtFollow.setBackgroundResource(R.drawable.bg_darkblue_radius)

        } else {
            txtFollow.setText(R.string.follow)
            txtFollow.setTextColor(Color.parseColor("#060a2e"))
            txtFollow.setBackgroundResource(R.drawable.bg_white_black_border_radius)

        }
        // The coin count goes into the view with id txtStar.
        txtCoins.setText(ranking.coins.toString())

        //set click listeners
        txtFollow.setOnClickListener {
            // The flag is read at tap time. Nothing here flips isFollowed, so the button keeps its
            // look until the item is updated and bound again.
            val isFollowed = ranking.isFollowed
            onFollowClick(ranking, !isFollowed)

        }
        itemView.setOnClickListener {
            // onDetailClick fires first, then the activity starts from the item's context with the
            // user id under the FAN_ID key.
            onDetailClick(ranking)
            val intent = Intent(itemView.context, FanDetailActivity::class.java)
            intent.putExtra("FAN_ID", ranking.userId)
            itemView.context?.startActivity(intent)
            // jump to FanDetailActivity
        }
    }
}
