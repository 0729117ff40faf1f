package com.caldalix.eentertainment.data.net

/**
 * Ids default to 0, so an unset id cannot be told from id 0.
 */
class GetNoAidStarModel {
    var starId: Int = 0//明星ID(提交订单时用)
    var picUrl: String? = null//图片URL
    var starName: String? = null//姓名
    var userId: Int = 0  // 用户id
}
