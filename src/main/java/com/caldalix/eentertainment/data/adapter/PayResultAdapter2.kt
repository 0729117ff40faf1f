/*
 * Shows a mixed pay-result list in which each PayResult chooses its own row type through layoutId.
 * Type 1 is a result text with two buttons, type 2 is a fixed layout with nothing bound, and type
 * 3 is a product card. getItemViewType hands layoutId to onCreateViewHolder, which maps it to a
 * layout and holder class. onBindViewHolder then fills the row according to the holder's class.
 * The product image height is worked out once from the bannerWidth passed in. The context is taken
 * from the first parent and reused for inflating, image loading and starting the detail screen.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PayResult
import com.caldalix.eentertainment.ui.NearbyProductDetailActivity
import com.caldalix.util.LogUtil

import java.text.DecimalFormat

class PayResultAdapter2(val list: List<PayResult>, bannerWidth: Int) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        /**
         * 商品图片的高度等于广告位图片宽度的适当比例
         */
        private const val PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.389899f

        private const val TAG = "PayResult"

        class ViewHolder1(itemView: View) : ViewHolder(itemView) {
            val txtResult: TextView = itemView.findViewById(R.id.txtResult)
            val btnSeeOrder: TextView = itemView.findViewById(R.id.btnSeeOrder)
            val btnBuy: TextView = itemView.findViewById(R.id.btnBuy)
        }

        class ViewHolder2(itemView: View) : ViewHolder(itemView) {
        }

        class ViewHolder3(itemView: View) : ViewHolder(itemView) {
            val img1: ImageView = itemView.findViewById(R.id.img1)
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
        }
    }

    /**
     * * 支付结果1
     * * 支付结果2
     * * 商品区
     *
     * @see list
     */
    override fun getItemViewType(position: Int): Int {
        // The stored layoutId is used directly as the view type, so it has to be 1, 2 or 3 to
        // reach a specific layout.
        return list[position].layoutId
    }

    /**
     * The height is fixed when the adapter is built, for example 1080 * 0.389899 = 421.09, which
     * toInt cuts to 421 px.
     */
    private val productImgHeight = (bannerWidth * PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH).toInt()

    private var context: Context? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The context is kept only from the first parent and reused for every later row.
        if (context == null) {
            context = parent.context
        }
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_pay_result_1, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_pay_result_2, parent, false)
                ViewHolder2(view)
            }
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_shop_6, parent, false)
                ViewHolder3(view)
            }
            else -> {
                // Any other view type falls back to the type 1 layout and holder, so such an item
                // is bound as a result row that shows bean.result.
                val view = LayoutInflater.from(context).inflate(R.layout.item_pay_result_1, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // Branching is on the holder class, not the view type, which is why fallback rows are
        // bound like type 1.
        when (holder) {
            is ViewHolder1 -> {
                holder.txtResult.text = bean.result
                // Both buttons only write a log entry when tapped.
                holder.btnSeeOrder.setOnClickListener {
                    LogUtil.w(TAG, "btnSeeOrder")
                }
                holder.btnBuy.setOnClickListener {
                    LogUtil.w(TAG, "btnBuy")
                }
            }
            is ViewHolder2 -> {
            }
            is ViewHolder3 -> {
                // 图片高度按广告位宽度的比例设置
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                // The height is applied on every bind so each recycled card keeps the same image
                // height.
                params.height = productImgHeight
                holder.img1.layoutParams = params
                // onCreateViewHolder always runs before a bind, so context is set by now; the let
                // only deals with the nullable property.
                context?.let {
                    Glide.with(it).load(bean.img).into(holder.img1)
                }
                holder.txtTitle.text = bean.title
                holder.txtPrice.text = "\u00a5 ${DecimalFormat("0.00").format(bean.price)}"

                holder.itemView.setOnClickListener {
                    // The Intent carries no extras, so the detail screen opens the same way for
                    // every product card.
                    val intent = Intent(context, NearbyProductDetailActivity::class.java)
                    context?.startActivity(intent)
                }
            }
        }
    }

}
