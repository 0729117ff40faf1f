/*
 * Describes the star on a product detail; unset fields stay zero, null or false.
 */
package com.caldalix.eentertainment.data.net

class GetProductDetilStarModel {
    var id = 0
    var starName: String? = null
    var userId = 0
    var picUrl: String? = null
    var isFollowStar: Boolean = false
}
