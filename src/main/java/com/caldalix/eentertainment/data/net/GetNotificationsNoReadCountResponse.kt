package com.caldalix.eentertainment.data.net

class GetNotificationsNoReadCountResponse : BaseResponse() {
    /**
     * Unread notifications; 0 when the body has none.
     */
    var count: Int = 0
}
