/*
 * Ranking row for one trainee. isFollowed is the only var, so follow state can be changed on an
 * existing row.
 */
package com.caldalix.eentertainment.data

class TraineeRanking(
    val rank: Int,
    val avatar: String,
    val name: String,
    val diamond: Int,
    var isFollowed: Boolean,
    val isSelf: Boolean,
    val userId: Int,
    val isVip: Boolean,
    val traineeId: Int,
    val coins: Int
)
