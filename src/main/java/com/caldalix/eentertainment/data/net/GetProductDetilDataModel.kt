/*
 * Holds the full detail of one product as mutable properties covering schedule, sale window,
 * venue, pricing, funding and text, each starting as null or zero.
 */
package com.caldalix.eentertainment.data.net

class GetProductDetilDataModel {
    var name: String? = null
    var endTime: String? = null
    var starId = 0
    var startTime: String? = null
    var venue: String? = null
    var aidStatus: Int = 0
    var aidTotal: Double = 0.toDouble()
    var picUrl: String? = null
    var bigPrice: Double = 0.toDouble()
    var orders: Int = 0
    var introduction: String? = null
    var duration: String? = null
    var content: String? = null
    var site: String? = null
    /**
     * Money and ratio values are Doubles, so they can hold fractions.
     */
    var percentage: Double = 0.toDouble()
    var saleStartTime: String? = null
    var saleEndTime: String? = null
    var productPrice: Double = 0.toDouble()
}
