/*
 * Pairs one page of notification entries with the total number of pages.
 */
package com.caldalix.eentertainment.data.net

class GetNotificationsListResponse :BaseResponse(){
    var totalPage:Int=0
    var data:List<GetNotificationsListModel>?=null
}
