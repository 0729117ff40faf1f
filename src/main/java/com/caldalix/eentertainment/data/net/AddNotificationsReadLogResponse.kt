package com.caldalix.eentertainment.data.net

class AddNotificationsReadLogResponse : BaseResponse() {
    /**
     * Unread notifications left after this one is marked read.
     */
    var count: Int = 0
}
