/*
 * Holds a VIP purchase payment outcome: a success flag, false by default, and nullable request
 * data.
 */
package com.caldalix.eentertainment.data.net

class PayForBuyVipModel {
    var success: Boolean = false
    var requestData: String? = null
}
