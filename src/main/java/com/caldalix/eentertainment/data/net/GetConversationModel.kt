/*
 * Describes one conversation: lastMessage nests a GetConversationLastMessageModel, and every other
 * field is a nullable String starting at null.
 */
package com.caldalix.eentertainment.data.net

class GetConversationModel {

    var id: String? = null

    var lastMessage: GetConversationLastMessageModel? = null

    var timestamp: String? = null

    var userType: String? = null

    var nickName: String? = null

    var extra: String? = null

    var userUrl: String? = null

    var name: String? = null
}
