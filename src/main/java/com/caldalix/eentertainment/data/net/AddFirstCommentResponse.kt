package com.caldalix.eentertainment.data.net

class AddFirstCommentResponse : BaseResponse() {
    /**
     * The id the server gives the new comment; 0 when the body has none.
     */
    var id: Int = 0
}
