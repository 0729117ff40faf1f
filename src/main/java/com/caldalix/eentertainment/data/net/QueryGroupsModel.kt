/*
 * Holds a topic id and a topic name, both nullable Strings that default to null.
 */
package com.caldalix.eentertainment.data.net

class QueryGroupsModel {
    var topicId: String? = null
    var topicName: String? = null
}
