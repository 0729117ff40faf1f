/*
 * Describes a product's webmaster: shop, user, nickname, picture link and a follow flag.
 */
package com.caldalix.eentertainment.data.net

class GetProductDetilWebmasterModel {
    var shopId: Int = 0
    var userId: Int = 0
    var nickName: String? = null
    var userUrl: String? = null
    var isFollowStar: Boolean = false
}
