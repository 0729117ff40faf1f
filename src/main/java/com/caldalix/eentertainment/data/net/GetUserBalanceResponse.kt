package com.caldalix.eentertainment.data.net

class GetUserBalanceResponse : BaseResponse() {
    /**
     * Null when the body has no balance.
     */
    var balance: Double? = null
}
