/*
 * One aid entry for a star: user identity, money amount and sort value.
 */
package com.caldalix.eentertainment.data.net

class GetStarAidModel {
    var userId = 0
    var userUrl: String? = null
    var userName: String? = null
    var money: Double = 0.toDouble()
    var sort = 0
}
