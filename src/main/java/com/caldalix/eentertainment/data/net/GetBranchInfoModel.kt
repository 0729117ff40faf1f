/*
 * Mutable record of one branch; latitude and longitude are Strings, so callers must parse them
 * before using them as numbers, and multiple_url is a nullable list.
 */
package com.caldalix.eentertainment.data.net

class GetBranchInfoModel {
    var branch_name:String? = null
    var classSchedule:String? = null
    var classTime:String? = null
    var head_phone:String? = null
    var latitude:String? = null
    var longitude:String? = null
    var multiple_url:List<String>? = null
    var profile:String? = null
    var site:String? = null
    var venueName:String? = null
}
