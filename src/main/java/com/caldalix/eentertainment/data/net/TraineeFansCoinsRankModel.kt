package com.caldalix.eentertainment.data.net

/**
 * Holds one row of a trainee's fan coin ranking: coin count, sort value, follow and VIP flags, and
 * user details.
 */
class TraineeFansCoinsRankModel {
    var coinsCount = 0
    var isFollow = false
    var isVip = false
    var nickName: String? = null
    var sort = 0
    var userId = 0
    var userUrl: String? = null
}
