/*
 * Holds a member type's id, name and description, with an Int price and originPrice.
 */
package com.caldalix.eentertainment.data.net

class GetMemberTypeListForApiModel {
    var id: Int = 0
    var memberTypeName: String? = null
    var describe: String? = null
    var price: Int = 0
    var originPrice: Int = 0

}
