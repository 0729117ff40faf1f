/*
 * Extends the shared reply with a flag telling whether a group chat may be created.
 */
package com.caldalix.eentertainment.data.net

/**
 * @Function :是否可以创建群聊
 */
class CanOrNotCreateGroupResponse : BaseResponse() {
    var canCreate: Boolean = false
}
