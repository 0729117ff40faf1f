package com.caldalix.eentertainment.data

/**
 * isSelected defaults to false and can be toggled afterwards.
 */
class FanGift(
    val price: Double, // 售价
    val img: String, // 变动前图片
    val title: String, // 礼物标题
    val id: Int, // 礼物id
    var isSelected: Boolean = false
)
// 粉丝专区 礼物列表
