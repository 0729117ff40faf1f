/*
 * Describes one star tied to a product detail, with its name, picture URL and id.
 */
package com.caldalix.eentertainment.data.net

class GetProductDetilAssistStarModel {
    var starName:String?=null//名称
    var picUrl:String?=null//图片URL
    var id:Int=0
}
