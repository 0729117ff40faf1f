/*
 * Shows past searches as plain text rows and passes the tapped HistorySearch to onItemClick. The
 * row layout comes from getLayoutId.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.HistorySearch
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

/**
 * 历史搜索适配器
 * @param list
 * @param onItemClick 处理单击事件回调方法
 */
class HistorySearchAdapter(list: List<HistorySearch>, private val onItemClick: (item: HistorySearch) -> Unit) : CommonAdapter<HistorySearch>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        (holder.itemView as TextView).text = item.title
        holder.itemView.setOnClickListener {
            onItemClick(item)
        }
    }

    override fun getLayoutId(): Int = R.layout.item_history_search
}
