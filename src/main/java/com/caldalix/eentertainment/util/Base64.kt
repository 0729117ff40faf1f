package com.caldalix.eentertainment.util

/**
 * The chat payload codec: hands on to the platform's Base64 with default flags.
 */
object Base64 {

    fun decode(str: String?): ByteArray = android.util.Base64.decode(str, android.util.Base64.DEFAULT)
}
