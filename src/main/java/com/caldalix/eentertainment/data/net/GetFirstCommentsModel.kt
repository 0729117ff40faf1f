/*
 * Holds one first-level comment. Counts and ids default to 0, isLike to false, and text fields to
 * null.
 */
package com.caldalix.eentertainment.data.net

class GetFirstCommentsModel {
    var id: Int = 0
    var secondCommentCount: Int = 0
    var content: String? = null

    var dateTime: String? = null

    var myNickName: String? = null

    var isLike: Boolean = false

    var userUrl: String? = null

    var count: Int = 0

    var userId: Int = 0

}
