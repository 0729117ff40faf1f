/*
 * Profile details of one star, mostly nullable text fields plus an integer height.
 */
package com.caldalix.eentertainment.data.net

class GetStarInfoModel {
    var constellation: String? = null
    var bloodGroup: String? = null
    /**
     * Stored as an Int, so fractional heights cannot be kept, and it is zero when unset.
     */
    var height:Int = 0
    var dateOfBirth: String? = null
    var starName: String? = null
    var profession: String? = null
    var picUrl: String? = null
    var starContent: String? = null
    var otherimg: String? = null
    var englishName: String? = null
    var birthplace: String? = null
}
