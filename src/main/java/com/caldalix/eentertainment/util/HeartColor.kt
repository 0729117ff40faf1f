/*
 * Color choices that pick which heart drawables a view shows.
 */
package com.caldalix.eentertainment.util

enum class HeartColor {
    ORANGE,
    BLUE,
    GREEN
}
