package com.caldalix.eentertainment.data

/**
 * title, the three lists, img and id are var so they can be reassigned; the rest stay fixed.
 */
class Entertainment(
    val layoutId: Int // 布局id
    , var title: String // 标题
    , val subtitle: String // 副标题
    , var starList: List<Star> // 明星列表
    , var bannerList: List<EBanner> // banner列表
    , var ad1List: List<EAd> // 广告1列表
    , var img: String // 封面图
    , val summary: String // 概述
    , val time: String // 发布时间
    , val duration: String // 时长
    , val author: String // 编剧 导演 主演
    , val play: Int // 播放量
    , var id: Int // 主键ID
    , val isFree: Boolean // 是否免费 1-免费  0-不免费
    , val videoUrl: String // 视频地址
    , val likeCount: Int // 预告点赞数
    , val starId: Int // 关联明星id
) {
    /**
     * Values layoutId may take; LAYOUT_6 has no description.
     */
    companion object {
        const val LAYOUT_1 = 1 // H5富文本（简介 详情 全部 是图片）
        const val LAYOUT_2 = 2 // H5富文本（简介 是文字 详情 是图片）
        const val LAYOUT_3 = 3 // H5(电影)
        const val LAYOUT_4 = 4 // H5(有声书)
        const val LAYOUT_5 = 5 // H5(图文1)
        const val LAYOUT_6 = 6
        const val LAYOUT_7 = 7 // 明星入口
        const val LAYOUT_8 = 8 // 明星入口+热门推荐
    }
}
