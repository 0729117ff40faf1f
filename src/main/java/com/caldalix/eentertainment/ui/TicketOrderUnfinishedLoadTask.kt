/*
 * Converts one page of ticket list models into TicketOrder rows off the main thread, then merges
 * them into the unfinished fragment's list on the main thread and tells its adapter what changed.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.caldalix.eentertainment.data.TicketOrder
import com.caldalix.eentertainment.data.net.GetTicketListModel

@SuppressLint("StaticFieldLeak")
class TicketOrderUnfinishedLoadTask(private val fragment: TicketOrderUnfinishedListFragment) : AsyncTask<List<GetTicketListModel?>?, Void, List<TicketOrder>>() {

    override fun doInBackground(vararg getTicketListModels: List<GetTicketListModel?>?): List<TicketOrder> {
        val orders: MutableList<TicketOrder> = ArrayList()
        // Only the first argument is read. A null list gives an empty result, and null entries are
        // skipped.
        val models = getTicketListModels[0]
        if (models != null) {
            for (model in models) {
                if (model != null) {
                    // Every row gets the same fixed image URL and a status label differing from
                    // the finished task's, and missing text fields become empty strings.
                    orders.add(TicketOrder(
                            "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1546764665&di=3d69f188d5f7c6beb39850957ee28e1a&imgtype=jpg&er=1&src=http%3A%2F%2Fnpic7.edushi.com%2Fcn%2Fzixun%2Fzh-chs%2F2018-08%2F24%2F4479663-201808241728146058.jpg",
                            model.name ?: "",
                            model.starName ?: "",
                            model.site ?: "",
                            model.startTime ?: "",
                            "未开始",
                            model.id,
                            model.ordertype))
                }
            }
        }
        return orders
    }

    override fun onPostExecute(list: List<TicketOrder>?) {
        list?.let {
            // The page controller is checked when the task ends. A first page replaces the list
            // even when empty and calls displayContent.
            if (fragment.mPageController.isFirstPage) {
                fragment.mList.clear()
                fragment.mList.addAll(list)
                fragment.displayContent()
                fragment.mAdapter.notifyDataSetChanged()
            } else if (list.isNotEmpty()) {
                // The old size is the insert position, so with 10 rows shown and 10 arriving, the
                // range notified is from 10, count 10.
                val startLocation = fragment.mList.size
                fragment.mList.addAll(list)
                fragment.mAdapter.notifyItemRangeInserted(startLocation, list.size)
            }
        }
    }
}
