/*
 * Fixed aid record with two mutable flags, isSelected and isEditMode. Both are false unless they
 * are passed in. AidState names the three states an aid can be in.
 */
package com.caldalix.eentertainment.data

class ManageAid(
    val id: Int,
    val img: String,
    val state: AidState,
    val deadline: String,
    val duration: String,
    val title: String,
    val price: Double,
    val progress: Double,
    val version: Int,
    var isSelected: Boolean = false,
    var isEditMode: Boolean = false
) {
    companion object {
        enum class AidState {
            IN_PROGRESS, FINISHED, UNSTARTED
        }
    }
}
