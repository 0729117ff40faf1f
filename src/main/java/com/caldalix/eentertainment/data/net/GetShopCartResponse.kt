/*
 * Adds only a shopping cart count, zero by default, to the base response.
 */
package com.caldalix.eentertainment.data.net

class GetShopCartResponse : BaseResponse() {
    var shopCardCount: Int = 0
}
