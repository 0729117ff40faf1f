/*
 * Conversation entry whose count and isRead can change in place; UserType marks a single or group
 * chat.
 */
package com.caldalix.eentertainment.data

class Message(
        val avatar: String,
        val name: String,
        val content: String,
        var count: Int,
        val userType: UserType,
        val timestamp: Long,
        val id: String,
        val messageType: String,
        var isRead: Boolean
) {

    enum class UserType {
        SINGLE, GROUP
    }
}
