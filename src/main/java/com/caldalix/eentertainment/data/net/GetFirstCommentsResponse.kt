/*
 * Extends BaseResponse with a nullable comment list and a totalPage count.
 */
package com.caldalix.eentertainment.data.net

class GetFirstCommentsResponse : BaseResponse() {
    var data: List<GetFirstCommentsModel>? = null

    var totalPage: Int = 0
}
