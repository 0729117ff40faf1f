/*
 * Wraps one fixed title string and keeps no other state.
 */
package com.caldalix.eentertainment.data

class HistorySearch(
    val title: String
)
