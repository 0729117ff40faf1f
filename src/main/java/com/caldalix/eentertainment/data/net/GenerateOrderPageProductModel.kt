/*
 * Defaults of 0, 0.0 and null stand until set.
 */
package com.caldalix.eentertainment.data.net

class GenerateOrderPageProductModel {
    var picUrl: String? = null
    var name: String? = null
    var count: Int = 0
    var price: Double = 0.0
}
