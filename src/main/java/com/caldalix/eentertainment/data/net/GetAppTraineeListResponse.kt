/*
 * Adds a page count and a nullable list of trainee records to BaseResponse.
 */
package com.caldalix.eentertainment.data.net

class GetAppTraineeListResponse : BaseResponse(){
    var totalPage:Int = 0
    var data:List<GetAppTraineeListModel>? = null
}
