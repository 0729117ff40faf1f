/*
 * Adds a VIP payResult to BaseResponse's fields; payResult stays null until it is set.
 */
package com.caldalix.eentertainment.data.net

class PayForBuyVipResponse : BaseResponse() {
    var payResult: PayForBuyVipModel? = null
}
