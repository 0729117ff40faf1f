/*
 * Holds one page of the user's product entries plus the total page count.
 */
package com.caldalix.eentertainment.data.net

class GetMyProductsListResponse :BaseResponse(){
    var data: List<GetMyProductsListModel>? = null
    var totalPage: Int = 0
}
