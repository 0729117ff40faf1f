/*
 * Returns one page of second-level comments with the total page count.
 */
package com.caldalix.eentertainment.data.net

class GetSecondCommentsResponse : BaseResponse() {
    var totalPage = 0
    var data: List<GetSecondCommentsModel>? = null
}
