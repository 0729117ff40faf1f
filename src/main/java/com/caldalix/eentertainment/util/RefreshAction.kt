/*
 * Lists two list-update modes, refresh and load more, for callers.
 */
package com.caldalix.eentertainment.util

enum class RefreshAction {
    REFRESH, LOAD_MORE
}
