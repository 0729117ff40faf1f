/*
 * Mutable record of one content item's text, counts and timestamps; isLike is a Boolean,
 * contentType is an Int, and all times are kept as Strings.
 */
package com.caldalix.eentertainment.data.net

class GetCommoncontentDetilModel {
    var author:String? = null
    var content:String? = null
    var contentId:Int = 0
    var contentType:Int = 0
    var createTime:String? = null
    var hits:Int = 0
    var hp:String? = null
    var isLike:Boolean = false
    var mainContent:String? = null
    var summary:String? = null
    var title:String? = null
    var updateTime:String? = null
    var picUrl:String? = null
}
