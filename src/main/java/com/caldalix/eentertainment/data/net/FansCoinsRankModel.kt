/*
 * Describes one row of the fans coin ranking, with its sort position, the user's details, the coin
 * count and the follow and VIP flags.
 */
package com.caldalix.eentertainment.data.net

class FansCoinsRankModel {
    var sort: Int = 0
    var userId: Int = 0
    var nickName: String? = null
    var userUrl: String? = null
    var coinsCount: Int = 0
    var isFollow: Boolean = false
    var isVip: Boolean = false
}
