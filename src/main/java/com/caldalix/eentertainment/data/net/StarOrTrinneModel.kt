/*
 * Holds a name, an id and a source code for one entry, all mutable with 0 or null defaults.
 */
package com.caldalix.eentertainment.data.net

/**
 * 明星或艺人
 */
class StarOrTrinneModel {
    var name: String? = null
    var starOrTrinneId: Int = 0
    var source: Int = 0
}
