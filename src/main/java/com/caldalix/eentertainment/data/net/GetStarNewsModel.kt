/*
 * Holds one news item about a star, with title, summary, author, creation time, video URL and
 * length, like and hit counts, a like flag, and integer codes for content type and VIP display.
 */
package com.caldalix.eentertainment.data.net

class GetStarNewsModel {
    var contentId: Int = 0
    var likes: Int = 0
    var hp: String? = null
    var videoUrl: String? = null
    var title: String? = null
    var summary: String? = null
    var createTime: String? = null
    var videoTime: Int = 0
    var isLike: Boolean = false
    var contentType: Int = 0
    var hits: Int = 0
    var author: String? = null
    var isShowForVip: Int = 0
}
