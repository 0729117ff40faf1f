/*
 * Holds one search hit as a flat set of mutable properties that cover several kinds of result, so
 * a given hit may fill only some of them. Every number starts at 0 or 0.0 and every string at
 * null, so a field that was never set reads as that default.
 */
package com.caldalix.eentertainment.data.net

class SearchModel {
    var type = 0
    var aidStatus: Int = 0
    var aidTotal = 0.0
    var contentId: Int = 0
    var contentPrice: Double = 0.toDouble()
    var contentType: Int = 0
    var count = 0
    var createTime: String? = null
    var hits: Int = 0
    var hp: String? = null
    var id = 0
    var isShowForVip = 0
    var likes: Int = 0
    var percentage = 0.0
    var picUrl: String? = null
    var productId: Int = 0
    var productPrice: Double = 0.toDouble()
    var saleEndTime: String? = null
    var summary: String? = null
    var title: String? = null
    var userId: Int = 0
    var version: Int = 0
    var city: String? = null
    var introduction: String? = null
    var starName: String? = null
    var site: String? = null
    var startTime: String? = null
    var addTime: String? = null
    var name: String? = null
    var venue: String? = null
    var videoUrl: String? = null
}
