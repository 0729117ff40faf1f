/*
 * Extends BaseResponse with an order id that reads 0 until set and a nullable list of order number
 * Strings.
 */
package com.caldalix.eentertainment.data.net

class GenerateOrderResponse:BaseResponse(){
    var orderId:Int = 0
    var orderNums: List<String>? = null
}
