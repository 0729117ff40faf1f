package com.caldalix.eentertainment.data.net

class GetNotificationsListModel {
    var userUrl:String?=null// 用户头像
    var realname:String?=null//用户姓名
    var id:Int=0
    var status:Int=0//是否查看看1表示看过
    var content:String?=null//系统通知内容
    var toContent:Boolean=false//是否有详情
    var dataId:Int=0//资源ID
    /**
     * The default 0 equals the system-message type, so an absent type shows as system.
     */
    var type:Int=0//通知消息类型 // 0系统消息 1用户关注通知,2浏览内容通知,3粉丝发布新内容通知,4,个人动态有收藏通知,5评论回复通知，6动态被评论通知，7动态被点赞通知，8求片申请，9注册成功，10作品申请状态
}
