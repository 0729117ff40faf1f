/*
 * Holds one topic post: the author's id, name and avatar URL, text, picture URLs, post time, two
 * counters, like and VIP flags, and linked StarOrTrinneModel entries.
 */
package com.caldalix.eentertainment.data.net

class GetStarOrtrinneTopicsModel {
    var id: Int = 0
    var userId: Int = 0
    var userName: String? = null
    var content: String? = null
    var pictures: List<String>? = null
    var posttime: String? = null
    var count: Int = 0
    var mark: Int = 0
    var userUrl: String? = null
    var starOrTrinne: List<StarOrTrinneModel>? = null
    var isLike: Boolean = false
    var isVip: Boolean = false
}
