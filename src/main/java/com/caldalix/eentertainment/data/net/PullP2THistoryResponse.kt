/*
 * A MIMC history reply; data stays null until set.
 */
package com.caldalix.eentertainment.data.net

class PullP2THistoryResponse : BaseMimcResponse() {
    var data: PullP2THistoryModel? = null
}
