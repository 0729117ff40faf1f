/*
 * Groups one shop with its list of products for an order page.
 */
package com.caldalix.eentertainment.data.net

/**
 * @Function :生成订单页面实体类
 */

class GenerateOrderPageModel {
    var shop: GenerateOrderPageShopModel? = null
    var product: List<GenerateOrderPageProductModel>? = null
}
