/*
 * Extends BaseResponse with actualMoney and handlingFee, both kept as nullable Strings.
 */
package com.caldalix.eentertainment.data.net

class GetFinalMoneyResponse : BaseResponse() {

    var actualMoney: String? = null

    var handlingFee: String? = null
}
