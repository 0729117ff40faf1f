/*
 * Holds one product line on an order confirmation; only count can change.
 */
package com.caldalix.eentertainment.data

class OrderConfirmProduct(
    val img: String,
    val title: String,
    var count: Int,
    val price: Double
)
