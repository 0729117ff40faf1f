/*
 * Shows a grid of emotions in a dialog docked to the bottom of the screen at full width. In
 * onCreate it observes the LiveData from getEmotion(false), and in onViewCreated it builds the
 * adapter and calls getEmotion(true). Each non-null result replaces mList, which the adapter wraps
 * directly, followed by a refresh. The click listener and spanCount are read only once, in
 * onViewCreated, so they must be set before the view is created.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Emotion
import com.caldalix.eentertainment.data.adapter.EmotionAdapter
import com.caldalix.eentertainment.data.viewmodel.EmotionsDialogViewModel

class EmotionsDialog : DialogFragment() {
    /**
     * Copied into the adapter in onViewCreated, so assigning it later does not reach the adapter.
     */
    var onEmotionClickListener: EmotionAdapter.OnEmotionClickListener? = null
    private lateinit var mViewModel: EmotionsDialogViewModel

    private val mList = ArrayList<Emotion>()
    private lateinit var mAdapter: EmotionAdapter
    /**
     * Number of grid columns, read only when the layout manager is created.
     */
    var spanCount = 5


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(EmotionsDialogViewModel::class.java)
        mViewModel.getEmotion(false).observe(this, Observer {
            // A null emission leaves the current list unchanged.
            if (it == null) return@Observer
            mList.clear()
            mList.addAll(it)
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_emotions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter wraps mList itself, so the observer's clear and addAll show up after
        // notifyDataSetChanged.
        mAdapter = EmotionAdapter(mList).apply {
            onEmotionClickListener = this@EmotionsDialog.onEmotionClickListener
        }
        view.findViewById<RecyclerView>(R.id.rv_emotions).run {
            layoutManager = GridLayoutManager(this@EmotionsDialog.context, spanCount)
            adapter = mAdapter
        }
        mViewModel.getEmotion(true)
    }

    override fun onStart() {
        super.onStart()
        // Skipped when the window is null. The transparent background lets the layout's own
        // background show, and the dialog spans the full width at the bottom.
        dialog.window?.let {
            val attr = it.attributes
            attr.gravity = Gravity.BOTTOM
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = attr
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    companion object {
        fun newInstance(): EmotionsDialog {
            return EmotionsDialog()
        }
    }
}
