package com.caldalix.eentertainment.data.net

class GetOrderDetilModel {
    var receivername: String? = null// 收货人姓名
    var receiverphone: String? = null// 收货人手机
    var receiverProvince: String? = null// 省
    var receiverCity: String? = null// 市
    var receiverCounty: String? = null// 区县
    var receiverAddress: String? = null// 详细地址
    var orderno: String? = null// 订单编号
    /**
     * The default 0 is the awaiting-payment code. This code set skips 8 and differs from
     * GetOrderListModel's set.
     */
    var orderstatus: Int = 0// 0：待支付，1：待发货，2：待收货，3：已收货，4：订单取消，
    //5：退货，6：售后申请，7：已售后，9：退款
    var shopName: String? = null// 店铺名称
    var userUrl: String? = null// 店铺头像URL
    var totalMoney: Double = 0.0// 总金额
    var postage: Double = 0.0// 邮费
    var payTime: String? = null// 支付时间/申请售后时间
    var addtime: String? = null// 订单时间(create_time)
    var totalCount: Int = 0// 商品总数
    /**
     * Preformatted display text; use totalMoney and postage for any arithmetic.
     */
    var totalprice: String? = null// 合计：¥总金额（含邮费：¥邮费）
    var delivername: String? = null// 物流快递名称
    var delivercode: String? = null// 物流订单号
    var product: List<GetOrderDetilProductModel>? = null
}
