package com.caldalix.eentertainment.data

/**
 * type is the chosen specification text. checked is the only field that changes after creation.
 */
class CartProduct(
    val img1: String,
    val title: String,
    val count: Int,
    val price: Double,
    val freight: String,
    val id: Int,
    val type: String,
    var checked: Boolean = false
)
