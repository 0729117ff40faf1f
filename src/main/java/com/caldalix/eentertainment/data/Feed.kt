/*
 * Fixed post fields, except the play, comment and favorite counts, which callers can change in
 * place.
 */
package com.caldalix.eentertainment.data

class Feed(
    val avatar: String,
    val name: String,
    val time: String,
    val content: String,
    val imgMain: String,
    var play: Int,
    var comment: Int,
    var favorite: Int,
    val duration: String
)
