/*
 * Carries one page of orders and the total number of pages.
 */
package com.caldalix.eentertainment.data.net

class GetOrderListResponse : BaseResponse() {
    var data: List<GetOrderListModel>? = null
    var totalPage: Int = 0
}
