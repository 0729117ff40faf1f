/*
 * Groups the confirmation products of one shop with its prices.
 */
package com.caldalix.eentertainment.data

class OrderConfirmShop(
    val avatar: String,
    val name: String,
    val list: List<OrderConfirmProduct>,
    var freight: Double,
    var count: Int,
    val price: Double,
    val id: Int
){
    /**
     * Adds price and freight on every read, so a new freight value shows at once.
     */
    val totalPrice
        get() = price + freight
}
