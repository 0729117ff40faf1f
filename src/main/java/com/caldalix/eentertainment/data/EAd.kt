package com.caldalix.eentertainment.data

/**
 * An ad slot on the entertainment tab that opens the news item id.
 */
class EAd(
    val id: Int,
    val img: String,
    val title: String,
    val isFree: Boolean
)
