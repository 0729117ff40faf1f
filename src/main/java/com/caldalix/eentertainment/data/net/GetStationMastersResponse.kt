/*
 * Extends BaseResponse with a total page count and a nullable list of topic entries.
 */
package com.caldalix.eentertainment.data.net

class GetStationMastersResponse : BaseResponse() {

    var totalPage: Int = 0
    var data: List<GetStationMastersModel>? = null
}
