package com.caldalix.eentertainment.data

/**
 * A shop's row in the cart with the products bought from it.
 */
class CartShop(
    val avatar: String,
    val name: String,
    val list: List<CartProduct>
)
