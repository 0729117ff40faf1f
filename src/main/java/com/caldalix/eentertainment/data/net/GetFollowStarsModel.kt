/*
 * Holds an Int starId plus nullable summary, starName and picUrl strings.
 */
package com.caldalix.eentertainment.data.net

class GetFollowStarsModel {
    var starId: Int = 0

    var summary: String? = null

    var starName: String? = null

    var picUrl: String? = null

}
