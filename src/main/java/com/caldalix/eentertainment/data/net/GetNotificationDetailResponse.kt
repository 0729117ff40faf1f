/*
 * Wraps a single notification detail, and data is nullable, so callers must handle its absence.
 */
package com.caldalix.eentertainment.data.net

class GetNotificationDetailResponse :BaseResponse(){
    var data: GetNotificationDetailModel? = null
}
