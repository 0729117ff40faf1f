/*
 * Holds one withdrawal's bank card, state, time, fee and amount.
 */
package com.caldalix.eentertainment.data

class WithdrawRecord (
    val bankName: String,
    val bankCardNo: String,
    val state: String,
    val time: String,
    val serviceFee: Double,
    val money: Double
)
