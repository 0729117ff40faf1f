/*
 * Holds one second-level comment: its text, author, time, like state and count, plus the user it
 * replies to.
 */
package com.caldalix.eentertainment.data.net

class GetSecondCommentsModel {
    var id = 0
    var content: String? = null
    var userUrl: String? = null
    var dateTime: String? = null
    var isLike: Boolean = false
    var count = 0
    var userId = 0
    var myNickName: String? = null
    var otherNickName: String? = null
    var replyUserId = 0

}
