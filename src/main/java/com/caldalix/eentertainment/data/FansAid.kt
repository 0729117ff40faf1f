package com.caldalix.eentertainment.data

class FansAid(
    val id: Int,
    val img: String, // 封面图
    val state: AidState, // 状态id 1-进行中 2-已完成 3-未上线
    val deadline: String,  // 截止时间
    val duration: String, // 时长
    val title: String, // 标题
    val price: Double, // 价格
    val progress: Double, // 进度
    val version: Int, // 应援包版本
    // 以下 个人应援包
    val raisedAmount: Double, // 累积集资
    val avatar: String, // 用户头像
    val name: String, // 用户名称
    val isVip: Boolean, // 是否VIP
    val isPlatform: Boolean // 是否平台
) {
    companion object {
        /**
         * Declared in the same order as the 1 to 3 state codes.
         */
        enum class AidState {
            IN_PROGRESS,
            FINISHED,
            UNSTARTED
        }
    }
}
// 应援包
