package com.caldalix.eentertainment.data

/**
 * The emotion code is kept as a String, not an Int.
 */
class Emotion(
    val iconUrl: String, // 心情 1 开心 2 不开心 3 激动 4 喜欢 5 搞笑
    val title: String // 开心/不开心/激动/喜欢/搞笑
)
