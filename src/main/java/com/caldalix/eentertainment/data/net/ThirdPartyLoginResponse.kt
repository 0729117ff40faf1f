/*
 * Adds to BaseResponse an integer data field, which is 0 until set.
 */
package com.caldalix.eentertainment.data.net

class ThirdPartyLoginResponse : BaseResponse() {
    var data: Int = 0
}
