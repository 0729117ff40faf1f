/*
 * Carries balance and commission as strings, so callers must parse them before doing arithmetic.
 */
package com.caldalix.eentertainment.data.net

class GetWithdrawInfoResponse : BaseResponse() {
    var userBalance: String? = null
    var commission: String? = null
}
