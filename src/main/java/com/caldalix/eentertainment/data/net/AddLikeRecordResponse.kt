package com.caldalix.eentertainment.data.net

class AddLikeRecordResponse : BaseResponse() {
    /**
     * The like count after this like; 0 when the body has none.
     */
    var count: Int = 0
}
