/*
 * Binds emotion tiles. Each tile shows a drawable chosen from the emotion's iconUrl along with the
 * emotion's title, and tile clicks go to an optional listener that the owner assigns after
 * construction.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Emotion
import com.caldalix.eentertainment.ui.common.view.WEqualsHImageView
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class EmotionAdapter(list: List<Emotion>) : CommonAdapter<Emotion>(list) {

    interface OnEmotionClickListener {
        fun onEmotionClick(emotion: Emotion)
    }

    /**
     * While this is null, tile clicks do nothing. The click handler reads it on each click, so it
     * can be set or replaced at any time.
     */
    var onEmotionClickListener: OnEmotionClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val emotion = list[position]

        with(holder.itemView) {
            val imgEmotion = findViewById<WEqualsHImageView>(R.id.wehiv_emotion)
            val txtTitle = findViewById<TextView>(R.id.tv_title)

            // The drawable is looked up by its name, "eyu_" plus emotion.iconUrl. If no drawable
            // has that name, the id is 0.
            imgEmotion.setImageResource(context.resources.getIdentifier("eyu_${emotion.iconUrl}", "drawable", context.packageName))
            txtTitle.text = emotion.title

            setOnClickListener { onEmotionClickListener?.onEmotionClick(emotion) }
        }
    }

    override fun getLayoutId() = R.layout.item_emotion
}
