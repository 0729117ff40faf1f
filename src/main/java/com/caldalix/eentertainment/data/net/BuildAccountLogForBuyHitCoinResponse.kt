/*
 * Extends the shared reply with the orderId created for a hit-coin purchase.
 */
package com.caldalix.eentertainment.data.net

class BuildAccountLogForBuyHitCoinResponse : BaseResponse() {
    var orderId: Int = 0
}
