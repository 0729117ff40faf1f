/*
 * Mutable record of one branch news item; isShowForVip is an Int rather than a Boolean, and
 * videoTime is an Int that reads 0 until set.
 */
package com.caldalix.eentertainment.data.net

class GetBranchNewsModel {

    var contentId:Int = 0

    var hits:Int = 0
    var hp:String? = null
    var isShowForVip:Int = 0
    var likes:Int = 0
    var picUrl:String? = null
    var title:String? = null
    var updateTime:String? = null
    var videoTime:Int = 0
    var videoUrl:String? = null
    var vp:String? = null
    var author:String? = null
}
