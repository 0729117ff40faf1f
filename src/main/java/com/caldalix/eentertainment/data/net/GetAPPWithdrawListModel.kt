/*
 * Mutable record of one withdrawal: the two money amounts are Doubles that start at 0.0, the text
 * fields are null until set, and status is a plain Int.
 */
package com.caldalix.eentertainment.data.net

class GetAPPWithdrawListModel {
    var actualMoney:Double = 0.0
    var addTime:String? = null
    var bank:String? = null
    var bankCard:String? = null
    var handlingFee:Double = 0.0
    var status:Int = 0
}
