/*
 * Describes one stored chat message: sender name and avatar, ids, type, timestamp, version and a
 * string payload. Unlike the other responses, it does not extend BaseResponse.
 */
package com.caldalix.eentertainment.data.net

class HistoryMsgResponse {
    var nickName: String? = null
    var headUrl: String? = null
    var msgId: String? = null
    var msgType: String? = null
    /**
     * A Long, so large epoch values fit without overflow.
     */
    var timestamp: Long = 0
    var version = 0
    var payload: String? = null
}
