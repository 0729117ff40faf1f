/*
 * Extends BaseResponse with a nullable list of per-shop cart groups.
 */
package com.caldalix.eentertainment.data.net

class GetCartItemResponse : BaseResponse(){
    var data:List<GetCartItemModel>? = null
}
