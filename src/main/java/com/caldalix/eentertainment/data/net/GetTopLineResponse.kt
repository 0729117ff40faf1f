/*
 * Extends BaseResponse with a nullable list of headline entries but no page count.
 */
package com.caldalix.eentertainment.data.net

class GetTopLineResponse : BaseResponse() {


    var data: List<GetTopLineModel>? = null
}
