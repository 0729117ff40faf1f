package com.caldalix.eentertainment.data

import com.amap.api.services.core.LatLonPoint

/**
 * 备注：地址测试
 */
class ShippingAddress(
    val title: String,
    val place: String,
    val province: String,
    val city: String,
    val county: String,
    val detail: String,
    val point: LatLonPoint,
    var isSelected: Boolean = false
)
