/*
 * Extends BaseResponse with a single nullable imgeUrl String for the template.
 */
package com.caldalix.eentertainment.data.net

class GetInvitationTemplateResponse : BaseResponse() {
    var imgeUrl: String? = null

}
