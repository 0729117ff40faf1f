/*
 * Extends BaseResponse with a nullable list of GetGiftListModel entries in data.
 */
package com.caldalix.eentertainment.data.net

class GetGiftListResponse : BaseResponse() {
    var data: List<GetGiftListModel>? = null

}
