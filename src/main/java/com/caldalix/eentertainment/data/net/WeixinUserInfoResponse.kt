/*
 * Maps the headimgurl and nickname keys of the profile reply, both null until set.
 */
package com.caldalix.eentertainment.data.net

class WeixinUserInfoResponse {
    var headimgurl: String? = null
    var nickname: String? = null
}
