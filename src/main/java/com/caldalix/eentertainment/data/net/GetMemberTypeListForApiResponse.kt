/*
 * Extends BaseResponse with a nullable list of member types in data.
 */
package com.caldalix.eentertainment.data.net

class GetMemberTypeListForApiResponse : BaseResponse() {
    var data: List<GetMemberTypeListForApiModel>? = null

}
