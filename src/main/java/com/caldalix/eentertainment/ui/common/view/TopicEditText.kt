/*
 * Each topic is tracked twice: as a TopicSpan over its characters and as its RObject in mObjects.
 * After every text change, removeBrokenTopics compares the two. A span whose covered text no
 * longer equals its stored text is deleted along with that text, and a tracked object whose span
 * is gone counts as removed. mIsRemoving marks the edits this class makes itself, so the watcher
 * does not react to them.
 */
package com.caldalix.eentertainment.ui.common.view

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import com.caldalix.eentertainment.data.RObject

/**
 * An input holding topics: setObject inserts a highlighted "#text#" at the cursor. A topic goes as
 * a whole: an edit inside it deletes all of it, and the listener hears of every topic removed.
 */
class TopicEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = android.R.attr.editTextStyle) :
        AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnTopicRemovedListener {
        fun onTopicRemoved(`object`: RObject)
    }

    /**
     * The span carries its object so that a removal can be reported with it; it only colours the
     * text.
     */
    private class TopicSpan(val obj: RObject) : ForegroundColorSpan(TOPIC_COLOR)

    private var mOnTopicRemovedListener: OnTopicRemovedListener? = null
    private val mObjects = ArrayList<RObject>()
    private var mIsRemoving = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!mIsRemoving) removeBrokenTopics(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setOnTopicRemovedListener(listener: OnTopicRemovedListener) {
        mOnTopicRemovedListener = listener
    }

    /**
     * Inserts obj's text wrapped in its rule, e.g. "明星" with rule "#" gives "#明星#".
     */
    fun setObject(obj: RObject) {
        val topic = RObject(obj.objectRule + obj.objectText + obj.objectRule, obj.objectRule)
        val editable = text ?: return
        // selectionStart is -1 when there is no selection, so the insert then goes at the start.
        val start = selectionStart.coerceAtLeast(0)
        // Keeps the watcher from checking spans while the topic text is already in but its span is
        // not yet set.
        mIsRemoving = true
        editable.insert(start, topic.objectText)
        // With EXCLUSIVE_EXCLUSIVE, typing right at either edge lands outside the topic. Typing
        // inside stretches the span and breaks the match.
        editable.setSpan(TopicSpan(topic), start, start + topic.objectText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mIsRemoving = false
        mObjects.add(topic)
        setSelection(start + topic.objectText.length)
    }

    private fun removeBrokenTopics(s: Editable) {
        val removed = ArrayList<RObject>()
        for (span in s.getSpans(0, s.length, TopicSpan::class.java)) {
            val start = s.getSpanStart(span)
            val end = s.getSpanEnd(span)
            // E.g. deleting "明" from "#明星#" leaves the span over "#星#", which no longer matches,
            // so the rest is deleted too.
            if (s.subSequence(start, end).toString() != span.obj.objectText) {
                mIsRemoving = true
                s.removeSpan(span)
                // This delete fires the watcher again; the flag stops that nested pass.
                s.delete(start, end)
                mIsRemoving = false
                removed.add(span.obj)
            }
        }
        // Topics deleted outright have lost their span.
        val alive = s.getSpans(0, s.length, TopicSpan::class.java).map { it.obj }
        // Objects already collected above are skipped, so each removal is reported once.
        mObjects.filter { it !in alive && it !in removed }.forEach { removed.add(it) }
        for (obj in removed) {
            // Removal happens after the scans, so mObjects is not changed while it is being
            // filtered.
            mObjects.remove(obj)
            mOnTopicRemovedListener?.onTopicRemoved(obj)
        }
    }

    companion object {
        private val TOPIC_COLOR = Color.parseColor("#3F7EE8")
    }
}
