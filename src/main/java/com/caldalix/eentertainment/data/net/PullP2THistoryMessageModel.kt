/*
 * bizType, fromAccount, payload and sequence are nullable Strings, while ts is a Long that starts
 * at 0.
 */
package com.caldalix.eentertainment.data.net

class PullP2THistoryMessageModel {
    var bizType: String? = null

    var ts: Long = 0

    var fromAccount: String? = null

    var payload: String? = null

    var sequence: String? = null
}
