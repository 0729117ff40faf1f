/*
 * Holds one notification entry; isNew is mutable, and type distinguishes NORMAL, NEWS and TOPIC
 * entries.
 */
package com.caldalix.eentertainment.data

class Notification(
    val avatar: String,
    val name: String,
    val content: String,
    var isNew: Boolean,
    val id: Int,
    val articleId: Int,
    val type: Type
) {
    enum class Type {
        NORMAL,NEWS,TOPIC
    }
}
