/*
 * Builds a single-chat request from an account and the same extra JSON text, with the delete field
 * set from isDelete.
 */
package com.caldalix.eentertainment.data.net

/**
 * @Function :删除单聊会话
 */
class DeleteSingleChatRequest(val account: String, isDelete: Boolean) {
    val extra: String = """
            {
                "delete": "${if (isDelete) 1 else 0}"
            }
        """.trimIndent()
}
