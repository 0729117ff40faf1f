/*
 * Holds one topic entry as a Long id, defaulting to zero, with a nullable name.
 */
package com.caldalix.eentertainment.data.net

class GetStationMastersModel {
    var topicId: Long = 0
    var topicName: String? = null
}
