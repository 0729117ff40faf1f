/*
 * Fixed product fields with isSelected and isEditMode, which can change and are false by default.
 */
package com.caldalix.eentertainment.data

class ManageProduct(
    val id: Int,
    val img: String,
    val title: String,
    val price: Double,
    val version: Int,
    var isSelected: Boolean = false,
    var isEditMode: Boolean = false
)
