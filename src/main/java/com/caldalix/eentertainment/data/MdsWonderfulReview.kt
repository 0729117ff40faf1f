/*
 * Fixed review fields, except likeCount, which callers can change in place.
 */
package com.caldalix.eentertainment.data

class MdsWonderfulReview(
    val imgUrl: String,
    val name: String,
    val id: Int,
    val videoUrl: String,
    var likeCount: Int,
    val isFree: Boolean
)
