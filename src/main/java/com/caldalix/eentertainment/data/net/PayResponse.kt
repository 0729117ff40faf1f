/*
 * Adds a PayModel payResult to BaseResponse's fields; payResult stays null until it is set.
 */
package com.caldalix.eentertainment.data.net

class PayResponse : BaseResponse() {
    var payResult: PayModel? = null
}
