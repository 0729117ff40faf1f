/*
 * Extends BaseResponse with a total page count and a nullable list of topic posts.
 */
package com.caldalix.eentertainment.data.net

class GetStarOrtrinneTopicsResponse : BaseResponse() {


    var totalPage: Int = 0
    var data: List<GetStarOrtrinneTopicsModel>? = null
}
