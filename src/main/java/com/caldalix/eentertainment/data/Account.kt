package com.caldalix.eentertainment.data

/**
 * A withdraw account: bank logo URL, bank name and card number as shown.
 */
class Account(
    val bankImg: String,
    val bankName: String,
    val bankCardNo: String
)
