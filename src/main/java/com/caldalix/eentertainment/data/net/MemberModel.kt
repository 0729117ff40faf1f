/*
 * Holds a single nullable account string.
 */
package com.caldalix.eentertainment.data.net

class MemberModel {
    var account: String? = null
}
