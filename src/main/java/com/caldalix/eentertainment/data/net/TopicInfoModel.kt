/*
 * Holds a topic's bulletin text and owner account, both null until set.
 */
package com.caldalix.eentertainment.data.net

class TopicInfoModel {
    var bulletin: String? = null
    var ownerAccount: String? = null
}
