/*
 * Extends BaseResponse with a total page count and a nullable list of ticket orders.
 */
package com.caldalix.eentertainment.data.net

class GetTicketListResponse : BaseResponse() {
    var totalPage: Int = 0
    var data: List<GetTicketListModel>? = null
}
