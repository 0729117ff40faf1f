package com.caldalix.eentertainment.data

class Fashion(
    val layoutId: Int, // 布局id
    val bannerList: List<FashionBanner>, // banner列表
    val img: String, // 图片
    val specialTopicList: List<FashionSpecialTopic>, // 专题
    val id: Int // 时尚ID
) {
    /**
     * Values layoutId may take; LAYOUT_4 has no description.
     */
    companion object {
        const val LAYOUT_1 = 1 // 第1种👗
        const val LAYOUT_2 = 2 // 第2种👗👗
        const val LAYOUT_3 = 3 // 第3种👗👗👗
        const val LAYOUT_4 = 4
    }
}
