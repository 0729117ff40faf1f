/*
 * Holds a followed user's ids, name, synopsis and URL. isStar is an Int, not a Boolean.
 */
package com.caldalix.eentertainment.data.net

class GetMyAttentionModel {

    var id: Int = 0

    var synopsis: String? = null

    var userName: String? = null

    var userId: Int = 0

    var isStar: Int = 0

    var userUrl: String? = null
}
