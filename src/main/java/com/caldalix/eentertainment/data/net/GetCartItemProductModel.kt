/*
 * One cart item; absent fields keep 0, 0.0 or null.
 */
package com.caldalix.eentertainment.data.net

class GetCartItemProductModel {
    var id: Int = 0
    var picUrl: String? = null
    var name: String? = null
    var count: Int = 0
    var price: Double = 0.0
    var standard: String? = null
}
