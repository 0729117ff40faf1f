/*
 * Shows the topic visibility options as a single-choice list, where each row has a check icon, a
 * visibility label and a description. Tapping an unchecked row makes it the only checked item in
 * the list and rebinds every row, so the icons follow the checked flags.
 */
package com.caldalix.eentertainment.data.adapter

import android.os.AsyncTask
import android.widget.ImageButton
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.TopicVisibility
import com.caldalix.ui.adapter.CommonAdapter

/**
 * 动态可见性列表适配器
 */
class TopicVisibilityAdapter(list: List<TopicVisibility>) : CommonAdapter<TopicVisibility>(list) {

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = list[position]
        val imgBtnChecked = itemView.findViewById<ImageButton>(R.id.imgBtnChecked)
        val txtVisibility = itemView.findViewById<TextView>(R.id.txtVisibility)
        val txtDescription = itemView.findViewById<TextView>(R.id.txtDescription)

        // The icon depends only on item.checked, so the selection state lives in the data and not
        // in the view.
        imgBtnChecked.setImageDrawable(itemView.context.resources.getDrawable(if (item.checked) R.drawable.icon_checked_48_efa84c else R.drawable.icon_circle_48_cdcdcd))
        txtVisibility.text = item.visibility
        txtDescription.text = item.description
        itemView.setOnClickListener {
            //当前条目选中，设置无效
            if (item.checked) return@setOnClickListener
            // The background step does nothing. The update runs in onPostExecute, which AsyncTask
            // calls on the main thread, where the adapter data can be changed and the adapter
            // notified.
            object : AsyncTask<List<TopicVisibility>, Unit, Unit>() {
                override fun doInBackground(vararg param: List<TopicVisibility>?) {
                }

                override fun onPostExecute(result: Unit?) {
                    list.forEach {
                        // The comparison uses == (equals), so an item that equals the clicked one
                        // is also marked checked.
                        it.checked = (it == item)
                    }
                    //更新选中的状态
                    notifyDataSetChanged()
                }
            }.execute(this.list)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_topic_visibility
    }
}
