/*
 * Wraps one page of fan entries with a total page count; the list stays null until a value is
 * assigned.
 */
package com.caldalix.eentertainment.data.net

class GetUserFanResponse : BaseResponse() {
    var totalPage = 0
    var data: List<GetUserFanModel>? = null
}
