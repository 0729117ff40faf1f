/*
 * Plain value holder linking a star id to a user's avatar, name and summary.
 */
package com.caldalix.eentertainment.data

class StarFollowedByFan(
    val starId: Int,
    val userId: Int,
    val avatar: String,
    val name: String,
    val summary: String
)
