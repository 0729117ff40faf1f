/*
 * Extends BaseResponse with an Int data field that defaults to 0.
 */
package com.caldalix.eentertainment.data.net

class QuickLoginResponse : BaseResponse() {
    var data = 0
}
