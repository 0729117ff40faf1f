/*
 * Holds the from and to identifiers, bizType, payload and msgExtra of a last message, all nullable
 * Strings starting at null.
 */
package com.caldalix.eentertainment.data.net

class GetConversationLastMessageModel {

    var fromUuid: String? = null

    var toAccount: String? = null

    var bizType: String? = null

    var fromAccount: String? = null

    var payload: String? = null

    var msgExtra: String? = null

    var toUuid: String? = null
}
