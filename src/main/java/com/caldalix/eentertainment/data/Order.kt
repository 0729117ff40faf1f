/*
 * Holds one order with its products, shop and prices; only state can change after construction.
 */
package com.caldalix.eentertainment.data

class Order(
    val no: String,
    var state: Int,   //0 待付款;1 待发货;2 待收货（待评价）;3 评价完成
    val productList: List<OrderProduct>,
    val productTotalPrice: Double,
    val count: Int,
    val id: Int,
    val type: Int,  //是否下架
    val avatar: String,
    val shopName: String,
    val freight:Double
){
    /**
     * Recomputed on every read, for example productTotalPrice 20.0 plus freight 5.0 gives 25.0.
     */
    val orderTotalPrice
        get() = productTotalPrice + freight
}
