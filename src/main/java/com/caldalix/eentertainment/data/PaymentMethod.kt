/*
 * Holds one selectable payment option; isSelected starts false unless a value is passed.
 */
package com.caldalix.eentertainment.data

class PaymentMethod(
    val id: Int,
    val title: String,
    val iconUrl: String,
    var isSelected: Boolean = false
)
