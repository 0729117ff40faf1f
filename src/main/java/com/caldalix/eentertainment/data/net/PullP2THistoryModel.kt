/*
 * Wraps the message list, which stays null rather than empty until it is set.
 */
package com.caldalix.eentertainment.data.net

class PullP2THistoryModel {
    var messages: List<PullP2THistoryMessageModel>? = null
}
