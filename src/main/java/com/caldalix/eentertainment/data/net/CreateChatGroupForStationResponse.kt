/*
 * Extends the shared reply with the id and name of the created topic.
 */
package com.caldalix.eentertainment.data.net

/**
 * @Function :创建群聊
 */

class CreateChatGroupForStationResponse : BaseResponse() {
    var topicId: String? = null
    var topicName: String? = null
}
