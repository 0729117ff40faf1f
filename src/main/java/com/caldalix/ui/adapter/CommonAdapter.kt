/*
 * Base RecyclerView adapter over a fixed list. Subclasses give the row layout and do the binding.
 */
package com.caldalix.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class CommonAdapter<out T>(val list: List<T>) : RecyclerView.Adapter<CommonAdapter.Companion.ViewHolder>() {
    abstract fun getLayoutId(): Int
    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The first parent's context is kept and reused for every later inflation and by
        // subclasses.
        if (context == null) context = parent.context
        val view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false)
        return ViewHolder(view)
    }

    /**
     * The count comes from the list as it is now, so a changed list needs a notify call.
     */
    override fun getItemCount() = list.size
}
