/*
 * Converts the detail response's product models into OrderProduct rows off the main thread, then
 * replaces the activity's shared list and refreshes its adapter. Null items are skipped and null
 * text fields become empty strings, while count and buyprice pass through unchanged.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.net.GetOrderDetilProductModel

/**
 * The task keeps a reference to the activity for its whole run.
 */
@SuppressLint("StaticFieldLeak")
class OrderProductLoadTask(private val activity: OrderDetailActivity)
    : AsyncTask<List<GetOrderDetilProductModel>, Void, List<OrderProduct>>() {
    override fun doInBackground(vararg params: List<GetOrderDetilProductModel>?): List<OrderProduct> {
        val list = ArrayList<OrderProduct>()
        // Only the first argument is read; a null list gives an empty result, which still clears
        // mList in onPostExecute.
        if (params[0] != null) {
            for (item in params[0]!!) {
                if (item != null) {
                    val p = OrderProduct(
                            item.picUrl ?: "",
                            item.productname ?: "",
                            item.count,
                            item.buyprice, item.standard ?: "")
                    list.add(p)
                }
            }
        }
        return list
    }

    override fun onPostExecute(result: List<OrderProduct>?) {
        if (result != null) {
            activity.mList.clear()
            activity.mList.addAll(result)
            activity.mAdapter.notifyDataSetChanged()
        }
    }
}
