/*
 * Product ad entry: an image plus the id and version it refers to.
 */
package com.caldalix.eentertainment.data

class ShopAd(

    val id: Int,

    val img: String,

    val version: Int,

    val title: String
)
