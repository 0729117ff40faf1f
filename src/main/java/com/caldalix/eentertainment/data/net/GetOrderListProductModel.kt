package com.caldalix.eentertainment.data.net

class GetOrderListProductModel {
    var orderId: Int = 0// 订单ID
    var orderno: String? = null// 订单号
    var picUrl: String? = null// 图片URL
    var productname: String? = null// 商品名称
    var standard: String? = null// 商品规格
    var buyprice: Double = 0.0// 金额
    var count: Int = 0// 购买数量
    var productId: Int = 0  // 商品ID
    /**
     * Refund countdown; per its note only filled for type 6, otherwise it stays 0.
     */
    var version: Int = 0  //助力退款倒计时(类型6才有数据)
}
