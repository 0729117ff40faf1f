/*
 * Builds a group-chat request from a topic id and an extra JSON text built from isDelete. Only
 * topicId and extra are kept as properties.
 */
package com.caldalix.eentertainment.data.net

/**
 * @Function :删除群组会话
 */

class DeleteGroupChatRequest(val topicId: String, isDelete: Boolean) {
    /**
     * After trimIndent, isDelete = true gives {"delete": "1"} and false gives "0". The digit is
     * quoted as a string.
     */
    val extra: String = """
            {
                "delete": "${if (isDelete) 1 else 0}"
            }
        """.trimIndent()
}
