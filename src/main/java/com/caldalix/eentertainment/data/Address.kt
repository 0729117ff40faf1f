package com.caldalix.eentertainment.data

/**
 * address is the full text shown in the list; province, city, county and detail are its parts
 * for editing. All but id are var, so an edited or re-defaulted address is updated in place.
 */
class Address(
    val id: Int,
    var name: String,
    var phone: String,
    var address: String,
    var checked: Boolean,
    var province: String,
    var city: String,
    var county: String,
    var detail: String
)
