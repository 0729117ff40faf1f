/*
 * Describes one contact entry with a nested last message.
 */
package com.caldalix.eentertainment.data.net

class ContactV2ContactModel {
    var id: String? = null
    var userType: String? = null
    var name: String? = null
    var lastMessage: ContactV2ContactLastMessageModel? = null
    var timestamp: String? = null
    /**
     * This is a plain String, not a ContactV2ContactExtraModel, so nothing inside it is parsed
     * into fields here.
     */
    var extra: String? = null
}
