/*
 * Shows the fragment_store layout and performs no data loading or view setup.
 */
package com.caldalix.eentertainment.ui

import com.caldalix.eentertainment.R
import com.caldalix.ui.fragment.BaseFragment

class StoreFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_store

    override fun getDataFromServer() {}

    override fun initView() {
    }
}
