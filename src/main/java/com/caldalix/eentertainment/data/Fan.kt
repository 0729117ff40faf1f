/*
 * Holds a fan's numeric id and image string, with no behavior.
 */
package com.caldalix.eentertainment.data

class Fan(
    val id: Int,
    val img: String
)
