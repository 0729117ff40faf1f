/*
 * Extends the shared reply with the updated like count.
 */
package com.caldalix.eentertainment.data.net

class AddVideoLikesResponse : BaseResponse() {
    var likes: Int = 0
}
