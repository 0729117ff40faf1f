package com.caldalix.eentertainment.data.net

/**
 * Base of the MIMC server's replies, which report their result as a code (200 on success) instead
 * of BaseResponse's success flag.
 */
open class BaseMimcResponse {
    var code: Int = 0
}
