/*
 * Binds each ManageAid in the list to a row of item_manage_aid: a cover image sized from the
 * screen width, a corner label with deadline and state, duration, title, price, and a support
 * percentage with a progress bar. The row's check icon is shown only while the item's isEditMode
 * is set, and its drawable follows isSelected. A tap in edit mode flips isSelected on the item,
 * redraws that row and reports the item through onItemCheckedChanged. Outside edit mode, a tap
 * opens FansAidDetailActivity with the item's id and version. Selection state lives on the
 * ManageAid objects themselves, so any holder of the same list sees the change.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ManageAid
import com.caldalix.eentertainment.ui.FansAidDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import java.text.DecimalFormat

class ManageAidAdapter(
    list: List<ManageAid>,
    screenWidth: Int,
    val onItemCheckedChanged: (ManageAid) -> Unit
) : CommonAdapter<ManageAid>(list) {

    private val FANS_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.493007f

    /**
     * Computed once per adapter and truncated by toInt: a 1080 px screen gives 1080 × 0.493007 =
     * 532.4, so every row's image is 532 px high.
     */
    private val fansImgHeight: Int = (screenWidth * FANS_IMG_HEIGHT_TO_WHOLE_WIDTH).toInt()

    override fun getLayoutId(): Int = R.layout.item_manage_aid

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val aid: ManageAid = list[position]
        // 获取item的布局
        val view = holder.itemView
        // 获取item内的页面组件
        val imgProduct = view.findViewById<ImageView>(R.id.img1)
        val cornerLabelView = view.findViewById<CornerLabelView>(R.id.cornerLabelView)
        val txtDuration = view.findViewById<TextView>(R.id.txtDuration)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtPrice = view.findViewById<TextView>(R.id.txtPrice)
        val txtSupport = view.findViewById<TextView>(R.id.txtProgress)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val imgChecked = view.findViewById<ImageView>(R.id.imgChecked)

        // 按屏幕宽度设置图片高度
        val llImgLayoutParams = imgProduct.layoutParams as ConstraintLayout.LayoutParams
        // The height is reapplied on every bind because recycled rows reuse their views; the cast
        // above requires the image's parent in item_manage_aid to be a ConstraintLayout, or it
        // throws ClassCastException.
        llImgLayoutParams.height = fansImgHeight
        imgProduct.layoutParams = llImgLayoutParams

        //设置组件
        view.context?.let {
            Glide.with(it)
                .load(aid.img)
                .apply(GLIDE_OPTIONS_BANNER)
                .into(imgProduct)
        }
        cornerLabelView.text1 = "${aid.deadline}结束"
        // This when has no else branch, so it must cover every AidState; a new state value will
        // not compile until it gets a label here.
        cornerLabelView.text2 = when (aid.state) {
            ManageAid.Companion.AidState.UNSTARTED -> "未开始"
            ManageAid.Companion.AidState.IN_PROGRESS -> "进行中"
            ManageAid.Companion.AidState.FINISHED -> "已结束"
        }
        txtDuration.text = aid.duration
        txtTitle.text = aid.title
        // The price always shows two decimals, e.g. 12.5 becomes "￥12.50".
        txtPrice.text = "￥${DecimalFormat("0.00").format(aid.price)}"
        // Values of 100 or more are shown as 100%; below that DecimalFormat("0") rounds half-even,
        // so 57.6 shows "58%" while the bar below receives the truncated 57.
        txtSupport.text =
            "${DecimalFormat("0").format(if (aid.progress >= 100) 100 else aid.progress)}%" // 最大进度为100%
        // toInt truncates, and a progress of 130 is passed on unchanged for ProgressBar to clamp
        // to its max.
        progressBar.progress = aid.progress.toInt()
        imgChecked.setImageDrawable(
            if (aid.isSelected)
                view.context.resources.getDrawable(R.drawable.icon_radio_48_000000)
            else
                view.context.resources.getDrawable(R.drawable.icon_circle_48_cdcdcd)
        )
        // Visibility is written in both branches so a recycled row never keeps the previous item's
        // icon state.
        imgChecked.visibility = if (aid.isEditMode) View.VISIBLE else View.GONE

        //设置监听器
        // 设置item的点击事件
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In edit mode the bean is changed in place, the row at position is rebound so the
                // check icon redraws, and only then is the owner notified with the updated item.
                if (aid.isEditMode) {
                    aid.isSelected = !aid.isSelected
                    notifyItemChanged(position)
                    onItemCheckedChanged.invoke(aid)
                } else {
                    // Outside edit mode the row opens the detail screen, passing id and version
                    // under the keys PRODUCT_ID and VERSION.
                    val intent = Intent(view.context, FansAidDetailActivity::class.java)
                    intent.putExtra("PRODUCT_ID", aid.id)
                    intent.putExtra("VERSION", aid.version)
                    view.context.startActivity(intent)
                }
            }
        })
    }

}
