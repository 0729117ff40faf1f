package com.caldalix.eentertainment.data

/**
 * layoutId 1 is the header, 2 the main comment and 3 a reply. favorite is the like count;
 * repliedUserName and repliedUserId name the user a reply answers (empty and 0 when none).
 * isLike and secondCommentCount are var so a like or a new reply can update the row.
 */
class CommentDetail(
    val layoutId: Int,
    val avatar: String,
    val name: String,
    val time: String,
    val content: String,
    val favorite: Int,
    var isLike: Boolean,
    val id: Int,
    val userId: Int,
    val repliedUserName: String,
    val repliedUserId: Int,
    var secondCommentCount: Int
)
