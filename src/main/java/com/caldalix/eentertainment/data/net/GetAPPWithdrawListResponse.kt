/*
 * Adds a page count and a nullable list of withdrawal records to BaseResponse.
 */
package com.caldalix.eentertainment.data.net

class GetAPPWithdrawListResponse : BaseResponse(){
    var totalPage:Int = 0
    var data:List<GetAPPWithdrawListModel>? = null
}
