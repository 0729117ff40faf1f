/*
 * Wraps BaseResponse around a nullable list of ad records, with no page count.
 */
package com.caldalix.eentertainment.data.net

class GetAdsForAppResponse : BaseResponse(){
    var data:List<GetAdsForAppModel>? = null
}
