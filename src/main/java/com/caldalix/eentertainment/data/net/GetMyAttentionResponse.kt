/*
 * Extends BaseResponse with a nullable list of attention entries and totalPage.
 */
package com.caldalix.eentertainment.data.net

class GetMyAttentionResponse : BaseResponse() {

    var data: List<GetMyAttentionModel>? = null

    var totalPage: Int = 0
}
