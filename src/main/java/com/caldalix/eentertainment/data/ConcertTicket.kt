package com.caldalix.eentertainment.data

/**
 * location is the ticket tier's name. isSelected is var so the picker can move the selection.
 */
class ConcertTicket(
    val price: Double,
    val location: String,
    val isAvailable: Boolean,
    var isSelected: Boolean,
    val id: Int
)
