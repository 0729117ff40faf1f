/*
 * Describes a contact's last message with its sender, receiver, type, sequence and payload, all
 * kept as nullable strings.
 */
package com.caldalix.eentertainment.data.net

class ContactV2ContactLastMessageModel {
    var fromAccount: String? = null
    var toAccount: String? = null
    var bizType: String? = null
    var sequence: String? = null
    var payload: String? = null
}
