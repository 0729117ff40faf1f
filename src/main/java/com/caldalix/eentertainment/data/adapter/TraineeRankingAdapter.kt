/*
 * Binds one trainee leaderboard row per TraineeRanking entry in the list held by CommonAdapter,
 * using the item_trainee_ranking layout. Each bind looks up the row's views and fills in rank,
 * avatar, name, and diamond and coin counts. It also styles the follow button from the bean's
 * isFollowed flag. Tapping follow reports the requested state to onFollowClick, flips the flag on
 * the bean itself and rebinds the row. Tapping the row reports to onDetailClick and then opens
 * TraineeDetailActivity.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.TraineeRanking
import com.caldalix.eentertainment.ui.TraineeDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR_NO_PLACEHOLDER
import com.caldalix.ui.adapter.CommonAdapter

import de.hdodenhof.circleimageview.CircleImageView

class TraineeRankingAdapter(
    list: MutableList<TraineeRanking>,
    val onFollowClick: (bean: TraineeRanking, isFollow: Boolean) -> Unit,
    val onDetailClick: (bean: TraineeRanking) -> Unit
) : CommonAdapter<TraineeRanking>(list) {
    override fun getLayoutId(): Int {
        return R.layout.item_trainee_ranking
    }

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.apply {
            val imgRank = findViewById<ImageView>(R.id.imgRank)
            val txtRank = findViewById<TextView>(R.id.txtRank)
            val imgAvatar = findViewById<CircleImageView>(R.id.imgAvatar)
            val txtName = findViewById<TextView>(R.id.txtName)
            val imgCrown = findViewById<ImageView>(R.id.imgCrown)
            val txtDiamond = findViewById<TextView>(R.id.txtDiamond)
            val txtFollow = findViewById<TextView>(R.id.txtFollow)
            val txtStar = findViewById<TextView>(R.id.txtStar)
            // top three ranks show a medal image, the rest show the number
            when {
                bean.rank == 1 -> {
                    imgRank.visibility = View.VISIBLE
                    txtRank.visibility = View.GONE
                    imgRank.setImageResource(R.drawable.rank_1)
                }
                bean.rank == 2 -> {
                    imgRank.visibility = View.VISIBLE
                    txtRank.visibility = View.GONE
                    imgRank.setImageResource(R.drawable.rank_2)
                }
                bean.rank == 3 -> {
                    imgRank.visibility = View.VISIBLE
                    txtRank.visibility = View.GONE
                    imgRank.setImageResource(R.drawable.rank_3)
                }
                else -> {
                    // INVISIBLE keeps the image's space in the layout, whereas GONE would remove
                    // it. Any rank other than 1 to 3, including 0 or a negative value, lands here
                    // and is shown as text.
                    imgRank.visibility = View.INVISIBLE
                    txtRank.visibility = View.VISIBLE
                    txtRank.text = bean.rank.toString()
                }
            }
            Glide.with(context)
                .load(bean.avatar)
                .apply(GLIDE_OPTIONS_AVATAR_NO_PLACEHOLDER)
                .into(imgAvatar)
            txtName.text = bean.name
            txtDiamond.text = bean.diamond.toString()
            // Both branches set text, color and background because rows are recycled. Leaving any
            // of them out would carry the previous row's follow style over.
            if (bean.isFollowed) {
                txtFollow.text = "已关注"
                txtFollow.setTextColor(Color.parseColor("#ffffff"))
                txtFollow.setBackgroundResource(R.drawable.bg_darkblue_radius)
            } else {
                txtFollow.setText(R.string.follow)
                txtFollow.setTextColor(Color.parseColor("#060a2e"))
                txtFollow.setBackgroundResource(R.drawable.bg_white_black_border_radius)
            }
            txtStar.text = bean.coins.toString()

            txtFollow.setOnClickListener {
                // The callback gets the new state before the bean changes. With isFollowed false,
                // it is called with true, the flag becomes true, and notifyItemChanged rebinds
                // this row so the followed branch above restyles the button.
                onFollowClick(bean, !bean.isFollowed)
                bean.isFollowed = !bean.isFollowed
                notifyItemChanged(position)
            }

            // The whole row is clickable. onDetailClick runs first, and the activity is then
            // started with the trainee's id under the STAR_ID extra, so the callback is notified
            // but cannot stop the navigation.
            setOnClickListener {
                onDetailClick(bean)
                val intent = Intent(context, TraineeDetailActivity::class.java)
                intent.putExtra("STAR_ID", bean.traineeId)
                context?.startActivity(intent)
            }
        }
    }
}
