/*
 * Describes one item in a user's home-page content feed, with counters and flags defaulting to
 * zero or false and all text fields nullable. Flags are mixed: isShowForVip is an Int, while
 * isLike is a Boolean.
 */
package com.caldalix.eentertainment.data.net

class GetUserHomePageNewsModel {

    var contentType = 0
    var contentId = 0
    var hp: String? = null
    var title: String? = null
    var summary: String? = null
    var hits = 0
    var createTime: String? = null
    var author: String? = null
    var isShowForVip = 0
    var videoUrl: String? = null
    var isLike = false
    var likes = 0
    var videoTime = 0
}
