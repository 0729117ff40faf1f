/*
 * Pairs a page of home-page feed items with a total page count; the list is null until it is set.
 */
package com.caldalix.eentertainment.data.net

class GetUserHomePageNewsResponse : BaseResponse() {
    var totalPage = 0
    var data: List<GetUserHomePageNewsModel>? = null
}
