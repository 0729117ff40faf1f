/*
 * Adds a page count and a nullable list of account log records to BaseResponse.
 */
package com.caldalix.eentertainment.data.net

class GetAccountLogForApiResponse : BaseResponse(){
    var totalPage:Int = 0
    var data:List<GetAccountLogForApiModel>? = null
}
