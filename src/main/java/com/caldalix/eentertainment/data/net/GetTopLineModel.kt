/*
 * Holds one headline entry: a content id with its nullable title.
 */
package com.caldalix.eentertainment.data.net

class GetTopLineModel {
    var contentId: Int = 0
    var title: String? = null

}
