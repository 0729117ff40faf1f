/*
 * Adds to BaseResponse a single nullable string payload named data.
 */
package com.caldalix.eentertainment.data.net

class SendMessageResponse : BaseResponse() {
    var data: String? = null
}
