/*
 * Holds one logistics entry as a nullable time string and context text.
 */
package com.caldalix.eentertainment.data.net

class GetLogisticsInfoModel {

    var time: String? = null

    var context: String? = null
}
