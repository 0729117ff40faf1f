/*
 * Adds a page count and a nullable list of branch news records to BaseResponse.
 */
package com.caldalix.eentertainment.data.net

class GetBranchNewsResponse : BaseResponse(){
    var totalPage:Int = 0
    var data: List<GetBranchNewsModel>? = null
}
