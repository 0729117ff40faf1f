/*
 * id stays 0 and both strings null until set.
 */
package com.caldalix.eentertainment.data.net

class GetAidTrainneModel {
    var id: Int = 0
    var name: String? = null
    var userUrl: String? = null
}
