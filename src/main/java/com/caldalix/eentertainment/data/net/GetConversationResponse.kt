/*
 * Extends BaseResponse with a nullable list of GetConversationModel entries in data.
 */
package com.caldalix.eentertainment.data.net

class GetConversationResponse : BaseResponse() {

    var data: List<GetConversationModel>? = null
}
