/*
 * Extends the shared reply with the orderId created for a VIP payment.
 */
package com.caldalix.eentertainment.data.net

class BuildAccountLogForPayVipResponse : BaseResponse() {
    var orderId: Int = 0
}
