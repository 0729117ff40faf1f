/*
 * Holds an id, an image URL and a title as fixed values.
 */
package com.caldalix.eentertainment.data

class FashionSpecialTopic(
    val id: Int,
    val imgUrl: String,
    val title: String
)
