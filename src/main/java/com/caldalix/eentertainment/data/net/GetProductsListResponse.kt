/*
 * Product list reply: the items (null when absent) and the total page count.
 */
package com.caldalix.eentertainment.data.net

class GetProductsListResponse : BaseResponse() {
    var data: MutableList<GetProductsListModel>? = null

    var totalPage: Int = 0
}
