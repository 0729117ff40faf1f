/*
 * Holds one star's profile: name, picture and background URLs, fan count, follow and check-in
 * flags, and a list of ranked fans.
 */
package com.caldalix.eentertainment.data.net

class GetStarModel {
    var userId: Int = 0
    var starName: String? = null
    var picUrl: String? = null
    var backgroundUrl: String? = null
    var fanCount: Int = 0
    var isFollowStar: Boolean = false
    var fansRank: List<GetStarFanModel>? = null
    var isCheckIn:Boolean = false
}
