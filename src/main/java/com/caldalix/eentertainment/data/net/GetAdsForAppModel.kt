package com.caldalix.eentertainment.data.net

/**
 * Mutable record of one ad: an image URL, an ad id and four Int link fields, each of which reads 0
 * until set.
 */
class GetAdsForAppModel {
    var imgUrl:String? = null

    var adid:Int = 0

    /**
     * 链接内容类型
     */
    var linkContentType:Int = 0

    /**
     * 链接内容编号
     */
    var linkContentId:Int = 0

    /**
     * 链接商品类型
     */
    var linkProductType:Int = 0

    /**
     * 链接商品版本号
     */
    var linkProductVersion:Int = 0
}
