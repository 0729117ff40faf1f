/*
 * Product option with a price and count; isSelected starts false and can be toggled.
 */
package com.caldalix.eentertainment.data

class NearbyProductType(
        val id: Int,
        val title: String,
        val price: Double,
        val count: Int,
        var isSelected: Boolean = false
)
