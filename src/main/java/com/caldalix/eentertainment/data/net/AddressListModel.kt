/*
 * Describes one shipping address entry, with the receiver, phone number, region fields and a
 * default marker.
 */
package com.caldalix.eentertainment.data.net

/**
 * @Function :收货地址实体类
 */
class AddressListModel {
    var id: Int = 0//收获地址Id
    var receiver: String? = null//收货人姓名
    var phone: String? = null
    /**
     * This is an Int flag rather than a Boolean, so callers compare it as a number.
     */
    var isDefault: Int = 0
    var province: String? = null
    var city: String? = null
    var county: String? = null
    var detailedAddress: String? = null
}
