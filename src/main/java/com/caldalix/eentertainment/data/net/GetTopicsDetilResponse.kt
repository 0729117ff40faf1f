/*
 * Extends BaseResponse with a single nullable topic post as its payload.
 */
package com.caldalix.eentertainment.data.net

class GetTopicsDetilResponse : BaseResponse() {

    var data: GetTopicsDetilModel? = null
}
