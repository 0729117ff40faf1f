/*
 * Carries a nullable list of product items alongside the base response fields.
 */
package com.caldalix.eentertainment.data.net

class GetProductItemResponse : BaseResponse() {
    var data: List<GetProductItemModel>? = null
}
