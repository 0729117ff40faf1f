/*
 * Adds a page count and a nullable list of GetAidTrainneModel items to BaseResponse.
 */
package com.caldalix.eentertainment.data.net

class GetAidTrainneResponse : BaseResponse(){
    var totalPage:Int = 0
    var data:List<GetAidTrainneModel>? = null
}
