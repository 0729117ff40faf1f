/*
 * Gathers what a user's home page shows: profile text, background, follow state, followed stars
 * and display flags. Several flags are Ints rather than Booleans.
 */
package com.caldalix.eentertainment.data.net

class GetUserInfoHomePageModel {
    var userName: String? = null
    var userUrl: String? = null
    var synopsis: String? = null
    var isFollowUser = false
    var isShowFollowStars = 0
    var backgroundUrl: String? = null
    /**
     * starCount is a separate field and is not computed from this list's size.
     */
    var followStars: List<GetUserInfoHomePageStarModel>? = null
    var starCount = 0
    var isShowGroupChat = 0
    var mark = 0
}
