/*
 * Adds a single like count, defaulting to zero, to the base response fields.
 */
package com.caldalix.eentertainment.data.net

class GetVideoLikesResponse : BaseResponse() {
    var likes = 0
}
