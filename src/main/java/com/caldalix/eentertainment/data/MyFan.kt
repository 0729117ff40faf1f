/*
 * Holds one fan's user id, avatar, name and summary.
 */
package com.caldalix.eentertainment.data

class MyFan(
        val userId: Int,
        val avatar: String,
        val name: String,
        val summary: String
)
