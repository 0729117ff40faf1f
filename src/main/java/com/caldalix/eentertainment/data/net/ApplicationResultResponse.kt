/*
 * Extends the shared reply with an allowApplication flag.
 */
package com.caldalix.eentertainment.data.net

class ApplicationResultResponse : BaseResponse() {
    var allowApplication: Boolean = false
}
