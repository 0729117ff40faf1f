/*
 * Summarizes one product for list display, mixing schedule, pricing, location and funding fields
 * with a nested webmaster record.
 */
package com.caldalix.eentertainment.data.net

class GetProductsListModel {
    var productId: Int = 0
    var name: String? = null
    var startTime: String? = null
    var saleEndTime: String? = null
    var version: Int = 0
    var type: Int = 0
    var picUrl: String? = null
    var addTime: String? = null
    var introduction: String? = null
    var site: String? = null
    var aidTotal: Double = 0.toDouble()
    var aidStatus: Int = 0
    var productPrice: Double = 0.toDouble()
    var percentage: Double = 0.toDouble()
    var city: String? = null
    var venue: String? = null
    /**
     * Null until assigned, so callers must check it before reading the shop or user fields.
     */
    var webmasterInfo: GetProductsListWebmasterInfoModel? = null
}
