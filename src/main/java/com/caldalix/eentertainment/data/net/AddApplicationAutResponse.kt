/*
 * Extends the shared reply with an applicationResult flag.
 */
package com.caldalix.eentertainment.data.net

class AddApplicationAutResponse : BaseResponse() {
    var applicationResult: Boolean = false
}
