/*
 * Groups one shop with its list of cart products; both fields may be null.
 */
package com.caldalix.eentertainment.data.net

class GetCartItemModel {
    var product:List<GetCartItemProductModel>? = null
    var shop:GetCartItemShopModel? = null
}
