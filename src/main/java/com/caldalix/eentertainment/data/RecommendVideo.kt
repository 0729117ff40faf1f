package com.caldalix.eentertainment.data

/**
 * @params id
 * @params imgUrl : 视频封面图
 * @params title
 * @params time : 上传时间，如 2小时前
 * @params author : 作者
 * @params play : 播放量
 * @params videoUrl
 * @params likeCount
 * @params isFree
 * @params duration : 持续时间 视频
 *
 */
class RecommendVideo(
        val id: Int,
        val imgUrl: String,
        val title: String,
        val time: String,
        val author: String,
        val play: Int,
        val videoUrl: String,
        var likeCount: Int,
        val isFree: Boolean,
        val duration: String
)
