/*
 * Plain value holder for a trainee's id, image, new flag and name.
 */
package com.caldalix.eentertainment.data

class Trainee(
    val id: Int,
    val img: String,
    val isNew: Boolean,
    val name: String
)
