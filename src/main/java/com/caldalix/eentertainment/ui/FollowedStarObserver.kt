/*
 * Replaces the activity's whole list with the followed entries and refreshes the adapter, then
 * requests the unfollowed entries for the current page using the search box text, so those results
 * land after the followed ones.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.viewmodel.SelectTopicStarListActivityViewModel
import com.caldalix.ui.view.ClearableEditText

internal class FollowedStarObserver(private val model: SelectTopicStarListActivityViewModel, private val activity: SelectTopicStarListActivity) : Observer<List<SelectTopicStar>> {
    override fun onChanged(it: List<SelectTopicStar>?) {
        if (it != null) {
            activity.mList.clear()
            activity.mList.addAll(it)
            activity.mAdapter.notifyDataSetChanged()
            // The page size of 30 is the same as the activity's PAGE_SIZE.
            model.getUnfollowedStar(true, activity.mUserId, activity.mPageController.currentPage, 30, activity.mRelatedType,
                    activity.findViewById<ClearableEditText>(R.id.inputSearch).editText.text.toString().trim())
        }
    }
}
