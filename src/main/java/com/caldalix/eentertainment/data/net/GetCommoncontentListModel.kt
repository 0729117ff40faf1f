/*
 * Holds one item of a common content list as mutable properties. Numeric fields start at 0, isLike
 * at false and text fields at null until something sets them.
 */
package com.caldalix.eentertainment.data.net

class GetCommoncontentListModel {
    var count: Int = 0

    var author: String? = null

    var likes: Int = 0

    var contentType: Int = 0
    var contentId: Int = 0

    var picUrl: String? = null

    var createTime: String? = null

    var summary: String? = null

    var hp: String? = null

    var vp: String? = null

    var hits: Int = 0

    var updateTime: String? = null

    var videoUrl: String? = null

    var title: String? = null

    var videoTime: Int = 0

    var isLike: Boolean = false

    var starId: Int = 0
    var isShowForVip: Int = 0
    /**
     * Kept as a Double, so a price can hold a fractional amount.
     */
    var contentPrice: Double = 0.toDouble()
    var content: String? = null
}
