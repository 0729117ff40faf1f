/*
 * Extends BaseResponse with a total page count and a nullable list of star news items.
 */
package com.caldalix.eentertainment.data.net

class GetStarNewsResponse : BaseResponse() {

    var totalPage: Int = 0
    var data: List<GetStarNewsModel>? = null
}
