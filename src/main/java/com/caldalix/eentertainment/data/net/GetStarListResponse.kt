/*
 * Returns one page of star list entries with the total page count.
 */
package com.caldalix.eentertainment.data.net

class GetStarListResponse : BaseResponse(){
    var totalPage = 0
    var data: List<GetStarListModel>? = null
}
