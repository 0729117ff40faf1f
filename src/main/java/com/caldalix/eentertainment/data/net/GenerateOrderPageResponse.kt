/*
 * Extends BaseResponse with a nullable list of order page models, a total count that starts at 0
 * and a total money amount kept as a String.
 */
package com.caldalix.eentertainment.data.net

class GenerateOrderPageResponse: BaseResponse(){
    var data:List<GenerateOrderPageModel>? = null
    var totalCount:Int = 0
    var totalMoney:String? = null
}
