/*
 * Holds one fan entry: a numeric user id defaulting to zero, plus a nullable name, image URL and
 * synopsis.
 */
package com.caldalix.eentertainment.data.net

class GetUserFanModel {
    var userId = 0
    var userName: String? = null
    var userUrl: String? = null
    var synopsis: String? = null
}
