package com.caldalix.eentertainment.data

//最热推荐
class NearbyProduct(
        val id: Int,
        val img: String,
        val title: String,
        val price: Double,
        val version: Int
)
