package com.caldalix.eentertainment.data.net

class UpdTopicNameResponse : BaseResponse() {
    /**
     * The new name sits at the top level, not under a data field.
     */
    var topicName: String? = null
}
