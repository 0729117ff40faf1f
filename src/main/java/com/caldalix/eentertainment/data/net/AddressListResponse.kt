/*
 * Wraps a nullable list of addresses in the shared success/msg reply.
 */
package com.caldalix.eentertainment.data.net

/**
 * @Function :收货地址
 */

class AddressListResponse : BaseResponse() {
    var data: List<AddressListModel>? = null
}
