/*
 * Feed item whose layoutId picks LAYOUT_1 or LAYOUT_2; read, isLike and likeCount are mutable, so
 * the like state and counters can be updated on the same object.
 */
package com.caldalix.eentertainment.data

//“动态”
class News(
        val layoutId: Int,
        val id: Int,
        val img: String,
        val title: String,
        val summary: String,//摘要
        var read: Int,//阅读量
        val favorite: Int,//喜欢人数
        val time: String,
        val duration: String,//时长
        val play: Int,
        val author: String,//作者
        val isFree: Boolean,
        val videoUrl: String,
        var isLike : Boolean, //是否喜欢
        var likeCount : Int    //喜欢数量
) {
    companion object {
        const val LAYOUT_1 = 1
        const val LAYOUT_2 = 2
    }
}
