/*
 * Extends BaseResponse with a nullable list of content items plus totalPage.
 */
package com.caldalix.eentertainment.data.net

class GetCommoncontentListResponse : BaseResponse() {

    var data: List<GetCommoncontentListModel>? = null

    var totalPage: Int = 0
}
