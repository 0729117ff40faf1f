/*
 * Passes a per-user URL request to a lazily created ContactActivityRepo and returns its result
 * unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.ContactActivityRepo

class ContactActivityViewModel : ViewModel() {

    private val contactActivityRepo by lazy {
        ContactActivityRepo()
    }

    fun getUrl(isFetch: Boolean, userId: Int) = contactActivityRepo.getUrl(isFetch, userId)

}
