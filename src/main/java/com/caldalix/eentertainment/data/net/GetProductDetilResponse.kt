/*
 * Adds a product's details, webmaster, star and assisting stars, all nullable, to the base
 * response.
 */
package com.caldalix.eentertainment.data.net

class GetProductDetilResponse : BaseResponse() {
    var data: GetProductDetilDataModel? = null
    var webmaster: GetProductDetilWebmasterModel? = null
    var star: GetProductDetilStarModel? = null
    var assistStar: List<GetProductDetilAssistStarModel>? = null
}
