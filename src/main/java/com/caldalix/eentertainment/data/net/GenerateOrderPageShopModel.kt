/*
 * Mutable holder for one shop's postage, name, totals and user URL, all null or 0 until set,
 * except id, which starts at -1.
 */
package com.caldalix.eentertainment.data.net

class GenerateOrderPageShopModel{
    var postage:String? = null
    var shopName:String? = null
    var shopTotalCount:Int = 0
    var shopTotalMoney:String? = null
    var userUrl:String? = null
    var id:Int = -1
}
