/*
 * Extends BaseResponse with a nullable list of followed stars and totalPage.
 */
package com.caldalix.eentertainment.data.net

class GetFollowStarsResponse : BaseResponse() {
    var data: List<GetFollowStarsModel>? = null

    var totalPage: Int = 0
}
