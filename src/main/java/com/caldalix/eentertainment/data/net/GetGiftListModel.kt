/*
 * Holds one gift's name, price and image URLs, all as nullable Strings.
 */
package com.caldalix.eentertainment.data.net

class GetGiftListModel {
    var imgeUrl: String? = null
    var price: String? = null
    var itemName: String? = null
    var allImgeUrl: String? = null

}
