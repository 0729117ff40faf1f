/*
 * Binds the fan support ranking: each row shows a rank, the supporter's avatar, name and amount,
 * and tapping the row opens FanDetailActivity for that supporter. The Glide options and the price
 * formatter are held in fields, so every bind reuses the same instances.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanAid
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DecimalFormat

class FanAidAdapter(list: List<FanAid>) : CommonAdapter<FanAid>(list) {

    private val mGlideAvatarOption = GLIDE_OPTIONS_AVATAR
    private val mPriceFormatter = DecimalFormat("0.00")

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val aid = list[position]

        with(holder.itemView) {
            val imgRank = findViewById<ImageView>(R.id.imgRank)
            val txtRank = findViewById<TextView>(R.id.txtRank)
            val imgAvatar = findViewById<CircleImageView>(R.id.imgAvatar)
            val txtName = findViewById<TextView>(R.id.txtName)
            val txtMoney = findViewById<TextView>(R.id.txtMoney)

            // Ranks 1 to 3 show a rank image and hide the number; any other rank, including 0 or a
            // negative value, shows the number as text. Each branch sets the visibility of both
            // views because rows are recycled.
            when (aid.rank) {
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
                    // INVISIBLE, unlike GONE, still takes up the image's space in the layout.
                    imgRank.visibility = View.INVISIBLE
                    txtRank.visibility = View.VISIBLE
                    txtRank.text = aid.rank.toString()
                }
            }

            Glide.with(context).load(aid.avatar)
                    .apply(mGlideAvatarOption)
                    .into(imgAvatar)

            txtName.text = aid.name

            // Always two decimals: 12.5 shows as ￥12.50 and 100 as ￥100.00.
            txtMoney.text = "￥${mPriceFormatter.format(aid.money)}"

            setOnClickListener {
                val intent = Intent(context, FanDetailActivity::class.java)
                // The supporter's userId is passed under the same FAN_ID key that FanAdapter uses.
                intent.putExtra("FAN_ID", aid.userId)
                context?.startActivity(intent)
            }
        }
    }

    override fun getLayoutId() = R.layout.item_fan_aid
}
