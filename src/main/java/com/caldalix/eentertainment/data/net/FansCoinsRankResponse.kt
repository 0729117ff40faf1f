/*
 * Extends the shared reply with one page of ranking rows and the total page count.
 */
package com.caldalix.eentertainment.data.net

class FansCoinsRankResponse : BaseResponse() {
    var totalPage: Int = 0
    var data: List<FansCoinsRankModel>? = null
}
