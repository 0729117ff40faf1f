package com.caldalix.eentertainment.data

/**
 * Only isFollowed is var, so follow state can change in place.
 */
class FanRanking(
    val rank: Int, // 粉丝排名
    val avatar: String, // 用户头像
    val name: String, // 用户昵称
    val diamond: Int, // 送的钻石
    var isFollowed: Boolean, // 是否已关注
    val isSelf: Boolean, // 是否是自己
    val userId: Int,
    val isVip: Boolean, // 是否是VIP
    val coins: Int // 歌币
)
// 粉丝排行
