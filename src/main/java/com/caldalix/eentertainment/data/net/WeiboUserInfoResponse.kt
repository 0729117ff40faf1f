/*
 * Property names match the JSON keys avatar_hd and name exactly, and both stay null until set.
 */
package com.caldalix.eentertainment.data.net

class WeiboUserInfoResponse {
    var avatar_hd: String? = null
    var name: String? = null
}
