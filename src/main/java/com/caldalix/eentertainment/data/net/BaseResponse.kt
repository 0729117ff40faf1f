/*
 * Gives the reply types that extend it a common success flag and message.
 */
package com.caldalix.eentertainment.data.net

/**
 * Declared open so that reply classes can inherit success and msg next to their own fields.
 */
open class BaseResponse {
    var success: Boolean = false
    var msg: String? = null
}
