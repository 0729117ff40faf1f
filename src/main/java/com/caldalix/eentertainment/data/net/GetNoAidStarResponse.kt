/*
 * Carries one page of star entries along with the total page count.
 */
package com.caldalix.eentertainment.data.net

class GetNoAidStarResponse :BaseResponse(){
    var data: List<GetNoAidStarModel>? = null
    var totalPage: Int = 0
}
