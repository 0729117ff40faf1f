/*
 * Binds each FansAid record to a row of the item_shop_7 layout, looking up every child view again
 * on each bind and filling it from the record. The state text is worked out once and shown both on
 * the corner label and in the progress-state text. Images go through Glide with the shared banner
 * and avatar options, and tapping a row opens FansAidDetailActivity for that record.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FansAid
import com.caldalix.eentertainment.ui.FansAidDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.ui.adapter.CommonAdapter

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat

class FansAidAdapter(list: List<FansAid>) : CommonAdapter<FansAid>(list) {

    /**
     * Formats amounts with exactly two decimals, so 1234.5 becomes 1234.50; it is used for the
     * raised amount.
     */
    private val mPriceFormatter = DecimalFormat("0.00")

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        holder.let {
            val bean = list[position]
            it.itemView.run {

                val imgBanner: ImageView = findViewById(R.id.img1)
                val cornerLabel: CornerLabelView = findViewById(R.id.cornerLabelView)

                val txtDuration: TextView = findViewById(R.id.txtDuration)
                val txtTitle: TextView = findViewById(R.id.txtTitle)
                val txtPrice: TextView = findViewById(R.id.txtPrice)

                val txtProgress: TextView = findViewById(R.id.txtProgress)
                val progressBar: ProgressBar = findViewById(R.id.progressBar)

                val txtRaisedAmount: TextView = findViewById(R.id.txtRaisedAmount)
                val txtDeadline: TextView = findViewById(R.id.txtDeadline)

                val txtProgressState: TextView = findViewById(R.id.txtProgressState)

                val imgAvatar: CircleImageView = findViewById(R.id.imgAvatar)
                val txtName: TextView = findViewById(R.id.txtName)

                val imgCrown: ImageView = findViewById(R.id.imgCrown)

                // Maps the state to in-progress or ended text; any other state, including one not
                // yet started, falls through to the not-started text.
                val stateText = when (bean.state) {
                    FansAid.Companion.AidState.IN_PROGRESS -> "进行中"
                    FansAid.Companion.AidState.FINISHED -> "已结束"
                    else -> "未开始"
                }

                Glide.with(context).load(bean.img).apply(GLIDE_OPTIONS_BANNER).into(imgBanner)
                Glide.with(context).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(imgAvatar)

                cornerLabel.setText1(bean.deadline + "结束")
                cornerLabel.setText2(stateText)

                txtDuration.text = bean.duration
                txtTitle.text = bean.title
                txtPrice.text = "￥${DecimalFormat("0.00").format(bean.price)}"

                // The label is capped at 100 and rounded with DecimalFormat's half-even rule,
                // while the bar gets the raw value truncated. So 66.7 shows "67%" but sets the bar
                // to 66, and 130.0 shows "100%" while ProgressBar itself clamps 130 to its
                // maximum.
                txtProgress.text = DecimalFormat("0").format(Math.min(bean.progress, 100.0)) + "%"
                progressBar.progress = bean.progress.toInt()

                txtRaisedAmount.text = "￥${mPriceFormatter.format(bean.raisedAmount)}"
                txtDeadline.text = "结束日期：${bean.deadline}"

                txtProgressState.text = stateText

                txtName.text = bean.name

                // Platform items hide the crown with INVISIBLE, so it keeps its space in the row;
                // other items show a gold crown when VIP and a grey one otherwise.
                if (bean.isPlatform) {
                    imgCrown.visibility = View.INVISIBLE
                } else {
                    imgCrown.visibility = View.VISIBLE
                    if (bean.isVip) {
                        imgCrown.setImageResource(R.drawable.icon_crown_68)
                    } else {
                        imgCrown.setImageResource(R.drawable.icon_crown_grey_68)
                    }
                }

                // The listener is set again on every bind, so a recycled row opens the record now
                // at this position; the detail screen receives the id and version as PRODUCT_ID
                // and VERSION.
                setOnClickListener {
                    val intent = Intent(context, FansAidDetailActivity::class.java)
                    intent.putExtra("PRODUCT_ID", bean.id)
                    intent.putExtra("VERSION", bean.version)
                    context.startActivity(intent)
                }

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_shop_7
    }
}
