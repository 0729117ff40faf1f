/*
 * Shows payment methods as a single-choice list. Each row loads its icon from a URL, with an error
 * drawable chosen by matching the title text, and shows a checked or empty circle based on
 * isSelected. Tapping a row that is not selected marks it as the only selected entry in the shared
 * list, redraws the list and reports it through onPaymentMethodSelected. That update runs in an
 * AsyncTask's onPostExecute, after an empty background step.
 */
package com.caldalix.eentertainment.data.adapter

import android.os.AsyncTask
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PaymentMethod
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class PaymentMethodAdapter(list: List<PaymentMethod>, val onPaymentMethodSelected: (PaymentMethod) -> Unit) : CommonAdapter<PaymentMethod>(list) {

    /**
     * Each option holds only an error drawable, which is shown when iconUrl fails to load.
     */
    val mWeixinOptions = RequestOptions().error(R.drawable.icon_wxpay_70_24db5a)
    val mAlipayOptions = RequestOptions().error(R.drawable.icon_alipay_70_5a9ef7)
    val mPurseOptions = RequestOptions().error(R.drawable.icon_purse_70_f4ea2a)

    override fun getLayoutId(): Int {
        return R.layout.item_payment_method
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        val itemView = holder.itemView
        val imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
        val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        val imgChecked = itemView.findViewById<ImageView>(R.id.imgChecked)

        Glide.with(holder.itemView.context).load(bean.iconUrl)
                .apply(when {
                    // The title checks run in order and the first substring that matches wins; a
                    // title matching neither gets the third options.
                    bean.title.contains("微信") -> mWeixinOptions
                    bean.title.contains("支付宝") -> mAlipayOptions
                    else -> mPurseOptions
                })
                .into(imgIcon)
        txtTitle.text = bean.title
        imgChecked.setImageResource(if (bean.isSelected) R.drawable.icon_radio_48_000000 else R.drawable.icon_circle_48_cdcdcd)

        itemView.setOnClickListener {
            // Tapping the row that is already selected does nothing and does not call the
            // callback.
            if (bean.isSelected) return@setOnClickListener

            // 选中状态在主线程更新
            object : AsyncTask<List<PaymentMethod>, Unit, Unit>() {
                override fun doInBackground(vararg params: List<PaymentMethod>) {
                }

                override fun onPostExecute(result: Unit?) {
                    list.forEach {
                        // Selection is compared with equals, so every item equal to bean becomes
                        // selected and all others are cleared.
                        it.isSelected = it == bean
                    }
                    // The whole list is redrawn because the item that was selected before can be
                    // at any position.
                    notifyDataSetChanged()
                    // The callback runs only after the flags and the redraw request are in place,
                    // so the list's state already matches the choice.
                    onPaymentMethodSelected(bean)
                }
            }.execute(list)
        }
    }
}
