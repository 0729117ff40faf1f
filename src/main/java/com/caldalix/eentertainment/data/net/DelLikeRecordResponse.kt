package com.caldalix.eentertainment.data.net

class DelLikeRecordResponse : BaseResponse() {
    /**
     * The like count after the like is removed; 0 when the body has none.
     */
    var count: Int = 0
}
