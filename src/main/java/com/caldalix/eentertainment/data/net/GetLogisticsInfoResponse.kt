/*
 * Extends BaseResponse with a nullable list of GetLogisticsInfoModel entries.
 */
package com.caldalix.eentertainment.data.net

class GetLogisticsInfoResponse : BaseResponse() {
    var data: List<GetLogisticsInfoModel>? = null
}
