/*
 * One comment row: avatar, name, time, text and favorite count.
 */
package com.caldalix.eentertainment.data

class Comment(
    val avatar: String,
    val name: String,
    val time: String,
    val content: String,
    val favorite: Int
)
