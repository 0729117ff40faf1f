/*
 * Followed-account entry; role marks it as a user, star or trainee.
 */
package com.caldalix.eentertainment.data

class MyFollow(
        val userId: Int,
        val avatar: String,
        val name: String,
        val summary: String,
        val role: Role,
        val id: Int
) {
    enum class Role {
        USER,
        STAR,
        TRAINEE
    }
}
