/*
 * Holds the webmaster summary attached to a listed product, including a VIP flag.
 */
package com.caldalix.eentertainment.data.net

class GetProductsListWebmasterInfoModel {
    var shopId: Int = 0
    var userId: Int = 0
    var nickName: String? = null
    var userUrl: String? = null
    var isVip: Boolean = false
}
