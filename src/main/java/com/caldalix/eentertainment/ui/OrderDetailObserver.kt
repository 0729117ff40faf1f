/*
 * Applies an order-detail response to an OrderDetailActivity. It writes the status, order number
 * and shipping code back into the activity's fields, sets the status text and both button labels
 * for statuses 1 to 4, fills or hides the address block, and hands the product list to
 * OrderProductLoadTask. A failed response or one without data changes nothing, so the screen keeps
 * its previous values. It touches views through the activity, so it must run on the main thread,
 * where LiveData delivers to observers.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.GetOrderDetilResponse

import de.hdodenhof.circleimageview.CircleImageView

class OrderDetailObserver(private val activity: OrderDetailActivity) : Observer<GetOrderDetilResponse> {

    override fun onChanged(response: GetOrderDetilResponse?) {
        if (response != null && response.success) {
            val data = response.data
            if (data != null) {
                // Written first so onClick acts on the same status the labels show; a status
                // outside 1 to 4 leaves the labels as they were.
                activity.mOrderStatus = data.orderstatus
                activity.mOrderNum = data.orderno ?: ""
                activity.mShipNo = data.delivercode ?: ""

                when (data.orderstatus) {
                    1 -> {
                        activity.findViewById<TextView>(R.id.txtState).text = "待付款"
                        activity.findViewById<Button>(R.id.btnRefund).text = "立即支付"
                        activity.findViewById<Button>(R.id.btnFreight).text = "删除订单"
                    }
                    2 -> {
                        activity.findViewById<TextView>(R.id.txtState).text = "待发货"
                        activity.findViewById<Button>(R.id.btnRefund).text = "等待发货"
                        activity.findViewById<Button>(R.id.btnFreight).text = "申请退款"
                    }
                    3 -> {
                        activity.findViewById<TextView>(R.id.txtState).text = "待收货"
                        activity.findViewById<Button>(R.id.btnRefund).text = "确认收货"
                        activity.findViewById<Button>(R.id.btnFreight).text = "查看物流"
                        // Only status 3 sets visibility; the other branches rely on the layout's
                        // or an earlier value.
                        activity.findViewById<Button>(R.id.btnFreight).visibility = View.VISIBLE
                    }
                    4 -> {
                        activity.findViewById<TextView>(R.id.txtState).text = "已完成"
                        activity.findViewById<Button>(R.id.btnRefund).text = "已完成"
                        activity.findViewById<Button>(R.id.btnFreight).text = "删除订单"
                    }
                }

                // A null receiver name is taken to mean there is no address, and the whole block
                // is hidden.
                if (data.receivername == null) {
                    activity.findViewById<ConstraintLayout>(R.id.constraintLayoutAddress).visibility = View.GONE
                } else {
                    activity.findViewById<TextView>(R.id.txtReceiverName).text = data.receivername
                    activity.findViewById<TextView>(R.id.txtReceiverPhone).text = data.receiverphone

                    val province = data.receiverProvince ?: ""
                    val city = data.receiverCity ?: ""
                    val area = data.receiverCounty ?: ""
                    val address = data.receiverAddress ?: ""

                    // Parts are joined without separators, so province "A", city "B", a null
                    // county and address "C" give "ABC".
                    val location = "$province$city$area$address"

                    activity.findViewById<TextView>(R.id.txtReceiverAddress).text = location
                }

                val product = data.product
                if (product != null) {
                    // Conversion runs in an AsyncTask whose result replaces mList on the main
                    // thread.
                    OrderProductLoadTask(activity).execute(product)
                }

                activity.mTotalMoney = data.totalprice ?: ""
                activity.findViewById<TextView>(R.id.txtTotalPrice).text = "￥${data.totalprice ?: ""}"
                // A null or unparsable total becomes 0.0, so the order price shows only postage;
                // total "10" with postage 5.0 shows "￥15.00", while txtTotalPrice shows the raw
                // string.
                var price = 0.0
                try {
                    price = data.totalprice?.toDouble() ?: 0.0
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                activity.findViewById<TextView>(R.id.txtOrderPrice).text = "￥${activity.mPriceFormatter.format(price + data.postage)}"
                activity.findViewById<TextView>(R.id.txtOrderNo).text = data.orderno
                activity.findViewById<TextView>(R.id.txtCreateTime).text = data.addtime
                activity.findViewById<TextView>(R.id.txtPayTime).text = data.payTime
                Glide.with(activity).load(data.userUrl).into(activity.findViewById<CircleImageView>(R.id.imgAvatar))
                activity.findViewById<TextView>(R.id.txtName).text = data.shopName
                activity.findViewById<TextView>(R.id.txtFreight).text = "￥${activity.mPriceFormatter.format(data.postage)}"
            }


        }
    }
}
