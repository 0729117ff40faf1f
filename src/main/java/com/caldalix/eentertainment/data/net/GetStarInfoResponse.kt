/*
 * Wraps one nullable star profile in the base response fields.
 */
package com.caldalix.eentertainment.data.net

class GetStarInfoResponse : BaseResponse() {
    var data: GetStarInfoModel? = null
}
