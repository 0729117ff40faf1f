/*
 * Mutable record of one trainee entry; its follow and VIP Booleans both read false until set.
 */
package com.caldalix.eentertainment.data.net

class GetAppTraineeListModel {
    var fanCount:Int = 0
    var id:Int = 0
    var isFollowTrainne:Boolean = false
    var isVip:Boolean = false
    var name:String? = null
    var sort:Int = 0
    var userId:Int = 0
    var userUrl:String? = null
}
