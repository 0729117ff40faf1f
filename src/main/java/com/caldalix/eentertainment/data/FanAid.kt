package com.caldalix.eentertainment.data

/**
 * money is a Double, so sums may show floating-point rounding.
 */
class FanAid(
    val rank: Int, // 排名
    val avatar: String, // 用户头像
    val name: String, // 用户昵称
    val userId: Int, // 用户ID
    val money: Double // 投入钱
)
// 应援首页 应援队排行榜
// 应攒详情 贡献榜
