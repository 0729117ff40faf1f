/*
 * Provides the gift list as LiveData from a PickGiftActivityRepo that the first getGift call
 * creates and later calls reuse.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.PickGift
import com.caldalix.eentertainment.data.repo.PickGiftActivityRepo

class PickGiftActivityViewModel : ViewModel() {

    private var repo: PickGiftActivityRepo? = null

    fun getGift(isFetch: Boolean): LiveData<List<PickGift>> {
        if (repo == null) {
            repo = PickGiftActivityRepo()
        }
        return repo!!.getGift(isFetch)
    }
}
