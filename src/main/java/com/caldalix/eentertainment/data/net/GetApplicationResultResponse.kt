/*
 * Extends BaseResponse with a single Int status that reads 0 until assigned.
 */
package com.caldalix.eentertainment.data.net

class GetApplicationResultResponse: BaseResponse(){
    var status:Int = 0
}
