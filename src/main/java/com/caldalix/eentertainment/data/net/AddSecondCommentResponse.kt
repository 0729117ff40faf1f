package com.caldalix.eentertainment.data.net

class AddSecondCommentResponse : BaseResponse() {
    /**
     * The id the server gives the new reply; 0 when the body has none.
     */
    var id: Int = 0

    /**
     * The parent comment's reply count after this reply.
     */
    var count: Int = 0
}
