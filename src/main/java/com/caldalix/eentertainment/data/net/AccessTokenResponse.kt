/*
 * Holds an access-token reply: the token and openid on success, or errcode and errmsg otherwise.
 */
package com.caldalix.eentertainment.data.net

class AccessTokenResponse {
    var access_token: String? = null
    var openid: String? = null
    var errcode: Int = 0
    var errmsg: String? = null
}
