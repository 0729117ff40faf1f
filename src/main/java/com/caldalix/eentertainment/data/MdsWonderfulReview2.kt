package com.caldalix.eentertainment.data

/**
 * Plain holder; likeCount is var, so a like can update it in place.
 */
class MdsWonderfulReview2(
        val imgUrl: String,         //图片
        val title: String,          //标题
        val time: String,           //时间
        val author: String,         //作者
        val play: Int,              //播放数量
        val videoUrl: String,       //视频链接
        val id: Int,
        var likeCount: Int,           //喜欢数量
        val isFree: Boolean,        //是否为免费
        val duration: String        //视频时长
)
