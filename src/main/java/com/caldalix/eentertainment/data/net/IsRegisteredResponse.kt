/*
 * Adds one Boolean status flag to the base response fields, false by default.
 */
package com.caldalix.eentertainment.data.net

class IsRegisteredResponse : BaseResponse() {
    var status = false
}
