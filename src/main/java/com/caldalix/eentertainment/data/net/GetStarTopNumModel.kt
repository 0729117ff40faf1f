/*
 * Holds one star ranking row: coins gathered, sort value, star id, name and picture.
 */
package com.caldalix.eentertainment.data.net

class GetStarTopNumModel {
    var gotCoins: Int = 0
    var starId:Int = 0
    var picUrl: String? = null
    var starName: String? = null
    var sort: Int = 0
    var userId: Int = 0
}
