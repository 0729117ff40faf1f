/*
 * Holds one ticket order row; order type and order status are bare integer codes, and every text
 * field is nullable, so callers must check for null.
 */
package com.caldalix.eentertainment.data.net

class GetTicketListModel {
    var id: Int = 0
    var ordertype: Int = 0
    var orderno: String? = null     //订单号
    var productId: Int = 0          //商品id
    var name: String? = null        //剧名/展会名
    var standard: String? = null    //购买规格
    var starName: String? = null    //名称
    var startTime: String? = null   //开始时间
    var site: String? = null
    var orderstatus: Int = 0
}
