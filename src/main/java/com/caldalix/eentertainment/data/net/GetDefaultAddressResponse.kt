/*
 * Extends BaseResponse with a single nullable AddressListModel carried in data.
 */
package com.caldalix.eentertainment.data.net

class GetDefaultAddressResponse : BaseResponse() {

    var data: AddressListModel? = null
}
