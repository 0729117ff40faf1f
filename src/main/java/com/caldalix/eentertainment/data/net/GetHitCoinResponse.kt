/*
 * Extends BaseResponse with an Int hitCoin value that starts at 0.
 */
package com.caldalix.eentertainment.data.net

class GetHitCoinResponse : BaseResponse() {

    var hitCoin: Int = 0
}
