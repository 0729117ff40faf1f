package com.caldalix.eentertainment.data

//演唱会
class MusicMeeting(
        val img: String,
        val title: String,
        val summary: String,
        val time: String,
        val id: Int,
        val version: Int,
        val place: String,
        val price: Double,
        val city: String,
        val venue: String//演唱会场馆
)
