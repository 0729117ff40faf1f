package com.caldalix.eentertainment.data

//作品模块的活动
class NewActivity(
        var img: String,
        var title: String,
        val summary: String,//摘要
        val time: String,
        var id: Int,
        val isFree: Boolean
)
