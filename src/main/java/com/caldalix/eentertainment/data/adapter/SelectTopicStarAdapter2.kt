/*
 * Shows topic stars in a RecyclerView where layoutId 1 rows are plain text headings and layoutId 2
 * rows carry a check icon, an avatar loaded with Glide and a title. Tapping a type-2 row flips
 * that star's isSelected, rebinds only that row and passes the star to onItemClick, so several
 * stars can be selected at the same time. The selection flag lives on the SelectTopicStar objects
 * in the supplied list.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import de.hdodenhof.circleimageview.CircleImageView

class SelectTopicStarAdapter2(
    private val list: List<SelectTopicStar>,
    private val onItemClick: (SelectTopicStar) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the first parent in onCreateViewHolder; the avatar load in onBindViewHolder is
     * skipped while it is still null.
     */
    private var context: Context? = null
    private val mGlideOption = GLIDE_OPTIONS_AVATAR

    /**
     * Any layoutId other than 2 gets the heading holder through the else branch of
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = list[position].layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (context == null) context = parent.context
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_select_topic_star_1, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_select_topic_star_2, parent, false)
                ViewHolder2(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_select_topic_star_1, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]
        when(holder) {
            is ViewHolder1 -> (holder.itemView as TextView).text = bean.title
            is ViewHolder2 -> {
                // The icon is set for both states so a recycled row never keeps the previous
                // star's check mark.
                holder.imgChecked.setImageResource(if (bean.isSelected) R.drawable.goods_sel else R.drawable.icon_circle_48_cdcdcd)
                context?.let { Glide.with(it).load(bean.avatar).apply(mGlideOption).into(holder.imgAvatar) }
                holder.txtTitle.text = bean.title
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The flag is toggled, not made exclusive: other stars keep their state,
                        // and only this row is rebound so its icon updates.
                        bean.isSelected = !bean.isSelected
                        notifyItemChanged(position)
                        onItemClick(bean)
                    }
                })
            }
        }
    }

    companion object {
        /**
         * The heading layout's root view has to be a TextView, because onBindViewHolder casts
         * itemView to TextView.
         */
        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView)

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgChecked = itemView.findViewById<ImageView>(R.id.imgChecked)
            val imgAvatar = itemView.findViewById<CircleImageView>(R.id.imgAvatar)
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        }
    }
}
