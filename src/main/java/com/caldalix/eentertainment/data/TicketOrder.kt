/*
 * Plain value holder for one order: image, concert, star, address, time, state, id, type.
 */
package com.caldalix.eentertainment.data

class TicketOrder(
    val img: String,
    val concert: String,
    val star: String,
    val address: String,
    val time: String,
    val state: String,
    val id: Int,
    val type: Int
)
