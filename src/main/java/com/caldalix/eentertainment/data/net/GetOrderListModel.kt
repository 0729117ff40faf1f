package com.caldalix.eentertainment.data.net

class GetOrderListModel {
    var id: Int = 0// 订单ID
    var orderno: String? = null// 订单编号
    var orderstatus: Int = 0// 0：待付款，1：待发货，2：待收货，3：交易完成，
    //4：交易取消，5购物操作退货，7售后申请(云掌柜)，8售后完成（云掌柜），9退款
    var ordertype: Int = 0// 0认筹 1活动 2购物车
    var totalCount: Int = 0  //总数量
    var shopName: String? = null// 店铺名字
    var userUrl: String? = null// 店铺头像
    var totalprice: String? = null// ¥总金额（含邮费：¥邮费）
    var postage: Double = 0.0// 邮费
    var product: List<GetOrderListProductModel>? = null  // 商品信息
    /**
     * A String here but a Double in GetOrderDetilModel; parse it before doing math.
     */
    var totalMoney: String? = null// 总金额
}
