/*
 * Holds a single topic post in full; its fields match GetTopicsListModel by name and type, yet the
 * classes are separate, so changing one does not change the other.
 */
package com.caldalix.eentertainment.data.net

class GetTopicsDetilModel {
    var id: Int = 0
    var userId: Int = 0
    var userName: String? = null
    var content: String? = null
    var pictures: List<String>? = null
    var posttime: String? = null
    var count: Int = 0
    var mark: Int = 0
    var isLike: Boolean = false
    var isVip: Boolean = false
    var userUrl: String? = null
    var starOrTrinne: List<StarOrTrinneModel>? = null
}
