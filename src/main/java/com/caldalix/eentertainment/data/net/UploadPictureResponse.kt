package com.caldalix.eentertainment.data.net

class UploadPictureResponse : BaseResponse() {
    /**
     * The two URLs are set independently, so either one may be null.
     */
    var allImgeUrl: String? = null
    var imgeUrl: String? = null
}
