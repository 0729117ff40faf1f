/*
 * Holds string keys, each equal to its name, for user profile, display, search-history and video
 * values.
 */
package com.caldalix.eentertainment.util

const val PK_USER_AVATAR = "PK_USER_AVATAR"
const val PK_USER_NAME = "PK_USER_NAME"
const val PK_USER_ID = "PK_USER_ID"

const val PK_IS_SHOW_STARS = "PK_IS_SHOW_STARS"

const val PK_HISTORY_KEYWORD = "PK_HISTORY_KEYWORD"

const val PK_VIDEO_LIKE_COUNT = "PK_VIDEO_LIKE_COUNT"
const val PK_VIDEO_ID = "PK_VIDEO_ID"
