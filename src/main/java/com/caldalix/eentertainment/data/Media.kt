/*
 * Feed item whose layoutId selects one of the LAYOUT_ values; it carries banner, indicator and
 * star lists together with read, favorite and play counts.
 */
package com.caldalix.eentertainment.data

//“作品”
class Media(
        val layoutId: Int,
        val bannerList: List<MediaBanner>,
        val indicatorList: List<String>,
        val img: String,
        val title: String,
        val summary: String,//摘要
        val read: Int,//已读
        val favorite: Int,//喜欢人数
        val time: String,
        val duration: String,//时长
        val play: Int,
        val author: String,//作者
        val starList: List<Star>
) {
    /**
     * The layoutId values run from 1 to 5, and nothing here rejects any other number.
     */
    companion object {
        const val LAYOUT_1 = 1
        const val LAYOUT_2 = 2
        const val LAYOUT_3 = 3
        const val LAYOUT_4 = 4
        const val LAYOUT_5 = 5
    }


}
