/*
 * Holds six nullable String fields, timestamp among them, and each is null until it is set.
 */
package com.caldalix.eentertainment.data.net

class PayWXModel {
    var appid: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var noncestr: String? = null
    var timestamp: String? = null
    var sign: String? = null
}
