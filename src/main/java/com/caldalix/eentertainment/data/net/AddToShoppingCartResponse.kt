/*
 * Extends the shared reply with the cart count the server returns.
 */
package com.caldalix.eentertainment.data.net

class AddToShoppingCartResponse : BaseResponse() {
    var shopCardCount: Int = 0
}
