/*
 * Holds a user's full profile: contact and membership data, the profile picture and background,
 * display flags and follow counts. Dates are kept as unparsed strings and sex as an Int code. Only
 * isVip is a Boolean; the other flags are Ints.
 */
package com.caldalix.eentertainment.data.net

class GetUserInfoModel {
    var birthDate: String? = null
    var backgroundUrl: String? = null
    var synopsis: String? = null
    var userUrl: String? = null
    var nickName: String? = null
    var sex = 0
    var isVip = false
    /**
     * Stored as raw text; this class does not check it against isVip.
     */
    var memberExpire: String? = null
    var telenumber: String? = null
    var trainneId = 0
    var userId = 0
    var isShowFollowStars = 0
    var isShowGroupChat = 0
    var mark = 0
    var followedCount = 0
    var attentionCount = 0
    var normal: List<String>? = null
}
