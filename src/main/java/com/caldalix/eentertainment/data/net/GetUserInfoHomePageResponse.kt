/*
 * Adds a single nullable home-page profile object to the base response fields.
 */
package com.caldalix.eentertainment.data.net

class GetUserInfoHomePageResponse : BaseResponse() {
    var data: GetUserInfoHomePageModel? = null
}
