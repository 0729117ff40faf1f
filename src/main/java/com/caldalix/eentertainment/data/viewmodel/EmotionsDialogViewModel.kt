/*
 * Forwards emotion requests to a repository built eagerly when this view model is constructed.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel
import com.caldalix.eentertainment.data.repo.EmotionsDialogRepo

class EmotionsDialogViewModel : ViewModel() {

    private val repo = EmotionsDialogRepo()

    fun getEmotion(isFetch: Boolean) = this.repo.getEmotion(isFetch)
}
