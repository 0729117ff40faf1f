package com.caldalix.eentertainment.data

/**
 * A video of a training area. time is the publish time text, play the play count and isFree
 * whether it can be watched without membership.
 */
class AreaVideo(
    val id: Int,
    val imgUrl: String,
    val title: String,
    val time: String,
    val author: String,
    val play: Int,
    val videoUrl: String,
    val likeCount: Int,
    val isFree: Boolean,
    val duration: String
)
