/*
 * Returns one page of star aid entries with the total page count.
 */
package com.caldalix.eentertainment.data.net

class GetStarAidResponse : BaseResponse() {
    var totalPage = 0
    var data: List<GetStarAidModel>? = null
}
