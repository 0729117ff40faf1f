/*
 * Holds one order's number, product list, counts and prices; only state can change after
 * construction.
 */
package com.caldalix.eentertainment.data

class WebmasterOrder (
    val no: String,
    var state: Int,
    val productList: List<OrderProduct>,
    val productTotalPrice: Double,
    val count: Int,
    val id: Int,
    val type: Int,
    val orderTotalPrice: Double,    //  订单总金额
    val freight: Double         //  订单运费
)
