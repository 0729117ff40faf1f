/*
 * Extends BaseResponse with one nullable content record and an isShow flag that reads false until
 * set.
 */
package com.caldalix.eentertainment.data.net

class GetCommoncontentDetilResponse : BaseResponse(){
    var data:GetCommoncontentDetilModel? = null
    var isShow:Boolean = false
}
