/*
 * Holds one notification's text with the related user's avatar URL and name.
 */
package com.caldalix.eentertainment.data.net

class GetNotificationDetailModel {
    var content: String? = null//message表成功时的文案（通知内容：无，显示消息详情）
    var userUrl: String? = null//显示用户头像
    var realname: String? = null//显示用户姓名
}
