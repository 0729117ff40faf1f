package com.caldalix.eentertainment.data.net

class GetMyProductsListModel {
    var id: Int = 0// 商品ID
    var productId:Int=0
    var name: String? = null// 商品名称
    var picUrl: String? = null// 图片URL
    var percentage: Double = 0.0// 助力百分比
    var saleEndTime: String? = null// 销售结束时间
    var productPrice: Double = 0.0// 商品金额
    /**
     * Only 1 and 2 are listed statuses, so the default 0 matches neither.
     */
    var aidStatus: Int = 0// 助力状态 (1助力中 2助力成功)
    /**
     * Holds a failure reason code, not a count; the default 0 equals the user-choice reason.
     */
    var version: Int = 0  //助力失败原因  0用户选择 1尾款超时
}
