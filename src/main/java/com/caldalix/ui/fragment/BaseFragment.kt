/*
 * Base for fragments whose subclasses supply a layout id, view setup and a data load; the context
 * from attach and the view from onCreateView are kept in lateinit fields that subclasses read.
 */
package com.caldalix.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates getLayoutId() into mView, then runs initView() and getDataFromServer() once the view
 * exists.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set in onAttach, so reading it before the fragment is attached throws.
     */
    lateinit var mContext: Context

    lateinit var mView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(getLayoutId(), container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs after initView, so the load can fill views that initView has prepared.
        getDataFromServer()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun getDataFromServer()
}
