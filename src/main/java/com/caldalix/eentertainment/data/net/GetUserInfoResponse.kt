/*
 * Adds a single nullable full profile object to the base response fields.
 */
package com.caldalix.eentertainment.data.net

class GetUserInfoResponse : BaseResponse() {
    var data: GetUserInfoModel? = null
}
