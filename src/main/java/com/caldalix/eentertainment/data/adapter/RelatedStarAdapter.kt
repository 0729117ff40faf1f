/*
 * Shows related people as tappable hashtag-style labels, with each name wrapped as "#name#", and
 * opens a detail screen for the one that is tapped.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RelatedStar
import com.caldalix.eentertainment.ui.StarDetailActivity
import com.caldalix.eentertainment.ui.TraineeDetailActivity
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class RelatedStarAdapter(list: List<RelatedStar>) : CommonAdapter<RelatedStar>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val star = list[position]
        val itemView = holder.itemView
        // The item layout's root view must itself be a TextView, or this cast throws
        // ClassCastException.
        val label = itemView as TextView

        label.text = "#${star.name}#"

        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                // isStar picks between the star and trainee detail screens; both receive the id
                // under the same STAR_ID extra key.
                if (star.isStar){

                    itemView.context.startActivity(Intent(itemView.context, StarDetailActivity::class.java).apply { putExtra("STAR_ID",star.id) })

                }else{

                    itemView.context.startActivity(Intent(itemView.context, TraineeDetailActivity::class.java).apply { putExtra("STAR_ID",star.id) })

                }

            }

        })

    }

    override fun getLayoutId(): Int {

        return R.layout.item_related_star

    }

}
