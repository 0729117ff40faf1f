package com.caldalix.eentertainment.data.net

class GetOrderDetilProductModel {
    var productname: String? = null// 商品名称
    var picUrl: String? = null// 明星相关图片地址
    var standard: String? = null// 商品规格
    /**
     * Money held as a Double, so sums can pick up rounding error; round before display.
     */
    var buyprice: Double = 0.0// 金额
    var count: Int = 0// 数量
    var productId: Int = 0  // 商品id
    var site: String? = null// 注意事项
    var startTime: String? = null//认筹结束时间（非认筹隐藏）
    var starName: String? = null//明星名字
}
