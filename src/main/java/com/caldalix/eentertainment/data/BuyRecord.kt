package com.caldalix.eentertainment.data

/**
 * @params no : 流水号
 * @params type : 1=充值 2=签到
 */
class BuyRecord(
    val no: String,
    val time: String,
    val price: Double,
    val coin: Int,
    val type: Int
)
