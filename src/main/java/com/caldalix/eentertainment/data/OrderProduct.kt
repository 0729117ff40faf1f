/*
 * Holds one product line inside an Order; every field is read-only.
 */
package com.caldalix.eentertainment.data

class OrderProduct(
    val img: String,
    val title: String,
    val count: Int,
    val price: Double,
    val standard: String
)
