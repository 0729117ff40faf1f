/*
 * Lists stars as an avatar and a name, and passes the tapped Star to onStarSelected. The adapter
 * keeps no selection state.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Star
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class StarPickAdapter(
    list: List<Star>,
    val onStarSelected: (Star) -> Unit
) : CommonAdapter<Star>(list) {

    override fun getLayoutId(): Int = R.layout.item_star_pick

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            val data = list!![position] as Star
            val avatar = findViewById<CircleImageView>(R.id.avatar)
            val txtName = findViewById<TextView>(R.id.txtName)
            // No RequestOptions are applied, unlike the other star adapters, so this load has no
            // placeholder.
            Glide.with(context).load(data.img).into(avatar)
            txtName.text = data.name
            // The adapter does not mark the choice, so any highlight or closing is up to the
            // caller.
            setOnClickListener {
                onStarSelected(data)
            }
        }
    }


}
