package com.caldalix.eentertainment.data

/**
 * @params no : 流水号
 */
class ConsumeRecord(
    val no: String,
    val time: String,
    val coin: Int
)
