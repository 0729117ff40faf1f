/*
 * Plain value holder for one ranking row: rank, user, star and coins.
 */
package com.caldalix.eentertainment.data

class StarRanking(
    val rank: Int,
    val avatar: String,
    val name: String,
    val userId: Int,
    val starId: Int,
    val coins: Int
)
