/*
 * Returns the id and name of the topic that was joined, both nullable.
 */
package com.caldalix.eentertainment.data.net

class JoinChatGroupResponse : BaseResponse() {
    var topicId: String? = null
    var topicName: String? = null
}
