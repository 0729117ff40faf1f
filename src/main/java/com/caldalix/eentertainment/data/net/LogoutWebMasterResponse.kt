/*
 * Adds one Int status code, zero by default, to the base response fields.
 */
package com.caldalix.eentertainment.data.net

/**
 * 主播注销返回参数
 */
class LogoutWebMasterResponse : BaseResponse() {
    var status = 0
}
