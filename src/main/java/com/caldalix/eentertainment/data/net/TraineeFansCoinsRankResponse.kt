/*
 * Adds to BaseResponse one page of ranking rows plus totalPage, the number of pages.
 */
package com.caldalix.eentertainment.data.net

class TraineeFansCoinsRankResponse : BaseResponse() {
    var data: List<TraineeFansCoinsRankModel>? = null
    var totalPage: Int = 0
}
