/*
 * Holds only a fan's picture link, null until assigned.
 */
package com.caldalix.eentertainment.data.net

class GetStarFanModel {
    var userUrl: String? = null
}
