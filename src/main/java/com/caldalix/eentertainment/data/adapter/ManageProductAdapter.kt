/*
 * Binds each ManageProduct to a row of item_manage_product: a cover sized from the screen width,
 * the title, a price and a selection icon. The icon appears only while the product's isEditMode is
 * set, and it switches between two drawables according to isSelected. Tapping a row in edit mode
 * flips isSelected on the product, redraws that row and hands the product to onItemCheckedChanged.
 * Otherwise, a tap starts NearbyProductDetailActivity with the product's id and version.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ManageProduct
import com.caldalix.eentertainment.ui.NearbyProductDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import java.text.DecimalFormat

/**
 * 展示宝贝管理页的宝贝列表
 */
class ManageProductAdapter(
    list: List<ManageProduct>,
    screenWidth: Int,
    val onItemCheckedChanged: (ManageProduct) -> Unit
) : CommonAdapter<ManageProduct>(list) {

    private val PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.389899f

    /**
     * Fixed at construction and truncated by toInt: a 1080 px width gives 1080 × 0.389899 = 421.1,
     * so 421 px.
     */
    private val productImgHeight: Int = (screenWidth * PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH).toInt()

    override fun getLayoutId(): Int = R.layout.item_manage_product

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product: ManageProduct = list[position]
        // 获取item的布局
        val view = holder.itemView
        // 获取item内的页面组件
        val imgProduct = view.findViewById<ImageView>(R.id.img1)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtPrice = view.findViewById<TextView>(R.id.txtPrice)
        val imgChecked = view.findViewById<ImageView>(R.id.imgChecked)

        // 按屏幕宽度设置图片高度
        val llImgLayoutParams = imgProduct.layoutParams as ConstraintLayout.LayoutParams
        // Reapplied on every bind because recycled rows reuse their views; the cast above assumes
        // the image sits directly in a ConstraintLayout.
        llImgLayoutParams.height = productImgHeight
        imgProduct.layoutParams = llImgLayoutParams

        //设置组件
        Glide.with(view.context)
            .load(product.img)
            .apply(GLIDE_OPTIONS)
            .into(imgProduct)
        txtTitle.text = product.title
        // The price is always formatted with two decimals after "¥ ", e.g. 8 becomes "¥ 8.00".
        txtPrice.text = "¥ ${DecimalFormat("0.00").format(product.price)}"
        imgChecked.setImageDrawable(
            view.context.resources.getDrawable(
                if (product.isSelected)
                    R.drawable.goods_sel
                else
                    R.drawable.icon_circle_48_cdcdcd
            )
        )
        // Visibility is set in both branches so a recycled row never keeps the icon from a
        // previous product.
        imgChecked.visibility = if (product.isEditMode) View.VISIBLE else View.GONE

        //设置监听器
        // 设置item的点击事件
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (product.isEditMode) {
                    // The product object is changed in place, so the list passed to the
                    // constructor reflects the new selection; the row is then rebound to redraw
                    // the icon before the callback runs.
                    product.isSelected = !product.isSelected
                    notifyItemChanged(position)
                    onItemCheckedChanged.invoke(product)
                } else {
                    // Outside edit mode the id and version go to the detail screen under the keys
                    // PRODUCT_ID and VERSION.
                    val intent = Intent(view.context, NearbyProductDetailActivity::class.java)
                    intent.putExtra("PRODUCT_ID", product.id)
                    intent.putExtra("VERSION", product.version)
                    view.context.startActivity(intent)
                }
            }
        })
    }

}
