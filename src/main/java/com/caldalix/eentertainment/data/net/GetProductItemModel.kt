/*
 * One item of a product, with its name, price, image link and count.
 */
package com.caldalix.eentertainment.data.net

class GetProductItemModel {
    var productId: Int = 0
    var dictName: String? = null
    var price: Double = 0.toDouble()
    var imgeUrl: String? = null
    var id: Int = 0
    var count: Int = 0
}
