/*
 * Holds a payment outcome: a success flag, the paid amount as a Double starting at 0.0, and
 * nullable request data.
 */
package com.caldalix.eentertainment.data.net

class PayModel {
    var success: Boolean = false
    var payedMoney: Double = 0.0
    var requestData: String? = null
}
