/*
 * Visibility option with description; checked defaults to false and can change.
 */
package com.caldalix.eentertainment.data

class TopicVisibility(
    val visibility: String,
    val description: String,
    var checked: Boolean = false
)
