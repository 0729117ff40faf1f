/*
 * Adds a page count and a nullable list of branch list items to BaseResponse.
 */
package com.caldalix.eentertainment.data.net

class GetBranchListResponse : BaseResponse(){
    var totalPage:Int = 0
    var data: List<GetBranchListModel>? = null
}
