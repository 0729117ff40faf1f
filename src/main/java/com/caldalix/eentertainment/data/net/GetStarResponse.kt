/*
 * Extends BaseResponse with a single nullable star profile as its payload.
 */
package com.caldalix.eentertainment.data.net

class GetStarResponse : BaseResponse() {

    var data: GetStarModel? = null
}
