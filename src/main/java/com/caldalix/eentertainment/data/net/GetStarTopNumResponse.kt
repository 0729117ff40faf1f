/*
 * Extends BaseResponse with a total page count and a nullable list of star ranking rows.
 */
package com.caldalix.eentertainment.data.net

class GetStarTopNumResponse : BaseResponse() {


    var totalPage: Int = 0
    var data: List<GetStarTopNumModel>? = null
}
