/*
 * Holds one money movement, marked incoming or outgoing by InOrOut.
 */
package com.caldalix.eentertainment.data

class Transaction(val title: String, val no: String, val time: String, val amount: Double, val inOrOut: InOrOut) {
    enum class InOrOut {
        IN,
        OUT
    }
}
