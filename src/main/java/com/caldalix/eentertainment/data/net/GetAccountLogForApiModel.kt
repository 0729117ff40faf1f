/*
 * Mutable record of one account log entry; isIncome is typed Int rather than Boolean, so callers
 * compare it with numbers.
 */
package com.caldalix.eentertainment.data.net

class GetAccountLogForApiModel {
    var accountLogNum:String? = null

    var hitCoinType:Int = 0
    var hitCoinCount:Int = 0
    var isIncome:Int = 0
    var money:Double = 0.0
    var remark:String? = null
    var addTime:String? = null
}
