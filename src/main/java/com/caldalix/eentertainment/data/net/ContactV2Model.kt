/*
 * Wraps a nullable list of contacts.
 */
package com.caldalix.eentertainment.data.net

class ContactV2Model {
    var contacts: List<ContactV2ContactModel>? = null
}
