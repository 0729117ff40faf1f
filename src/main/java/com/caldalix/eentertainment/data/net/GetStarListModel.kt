/*
 * Holds a star's name, picture link and id for list display.
 */
package com.caldalix.eentertainment.data.net

class GetStarListModel {
    var starName: String? = null
    var picUrl: String? = null
    var id = 0
}
