/*
 * Holds an optional default nickname and head image URL for a contact.
 */
package com.caldalix.eentertainment.data.net

class ContactV2ContactExtraModel {
    var dfNickName: String? = null
    var dfHeadUrl: String? = null
}
