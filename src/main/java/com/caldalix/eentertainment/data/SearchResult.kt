/*
 * One search result row that carries the fields of every result kind at once; layoutId, set to a
 * LAYOUT constant below, decides which fields apply, and likeCount is the only var, so it can
 * change after construction.
 */
package com.caldalix.eentertainment.data

/**
 *备注:搜索结果界面
 */
class SearchResult(val layoutId: Int, val title: String, val isShowMore: Boolean, val avatar: String,
val name: String, val summary: String, val img: String, val read: Int, val favorite: Int,
val time: String, val duration: String, val author: String, val play: Int, val price: Double,
val state: FansAid.Companion.AidState, val deadline: String, val progress: Double, val id: Int,
val version: Int, val isFree: Boolean, val videoUrl: String, val userId: Int,
var likeCount: Int,val raisedAmount:Double,val place:String) {

    /**
     * LAYOUT_3 and LAYOUT_6 share a label but are distinct ids, so each can still map to its own
     * view type.
     */
    companion object {
        // 显示标题和更多
        const val LAYOUT_1 = 1
        //长视频
        const val LAYOUT_2 = 2
        //美妆时尚列表
        const val LAYOUT_3 = 3
        //拼团
        const val LAYOUT_4 = 4
        //圈子话题
        const val LAYOUT_5 = 5
        //美妆时尚列表
        const val LAYOUT_6 = 6
        //红人
        const val LAYOUT_7 = 7
    }
}
