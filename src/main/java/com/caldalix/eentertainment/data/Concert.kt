package com.caldalix.eentertainment.data

/**
 * id and version together open the concert's detail page.
 */
class Concert(
    val img: String,
    val title: String,
    val introduction: String,
    val time: String,
    val id: Int,
    val version: Int,
    val site: String,
    val price: Double,
    val city: String,
    val venue: String
)
