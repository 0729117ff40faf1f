/*
 * Holds only the picture URL of one followed star shown on a user's home page.
 */
package com.caldalix.eentertainment.data.net

class GetUserInfoHomePageStarModel {
    var picUrl: String? = null
}
