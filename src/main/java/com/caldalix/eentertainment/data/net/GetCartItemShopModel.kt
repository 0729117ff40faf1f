/*
 * Mutable record of one cart shop; id reads 0 and name and user URL are null until set.
 */
package com.caldalix.eentertainment.data.net

class GetCartItemShopModel {
    var id:Int = 0
    var shopName:String? = null
    var userUrl:String? = null
}
