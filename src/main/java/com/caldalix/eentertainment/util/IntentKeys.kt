/*
 * Holds string constants used as keys, each equal to its own name, grouped by what they carry:
 * news, donatee, topic and comment likes, groups, fans, notifications, checkout type, sent content
 * and login code and state. A changed value breaks every reader still using the old key.
 */
package com.caldalix.eentertainment.util

const val IK_NEWS_ID = "IK_NEWS_ID"

const val IK_DONATEE_ID = "IK_DONATEE_ID"

const val IK_TOPIC_IS_LIKED = "IK_TOPIC_IS_LIKED"
const val IK_TOPIC_LIKE_COUNT = "IK_TOPIC_LIKE_COUNT"

const val IK_COMMENT_ID = "IK_COMMENT_ID"
const val IK_FIRST_COMMENT_ID = "IK_FIRST_COMMENT_ID"

const val IK_CHECK_OUT_TYPE = "IK_CHECK_OUT_TYPE"

const val IK_NOTIFICATION_ID = "IK_NOTIFICATION_ID"

const val IK_HAS_NEW_NOTIFICATION = "IK_HAS_NEW_NOTIFICATION"
const val IK_HAS_NEW_MESSAGE = "IK_HAS_NEW_MESSAGE"

const val IK_GROUP_ID = "IK_GROUP_ID"
const val IK_GROUP_NAME = "IK_GROUP_NAME"
const val IK_GROUP_COUNT = "IK_GROUP_COUNT"

const val IK_COMMENT_IS_LIKED = "IK_COMMENT_IS_LIKED"
const val IK_COMMENT_LIKE_COUNT = "IK_COMMENT_LIKE_COUNT"

const val IK_NEWS_HIT = "IK_NEWS_HIT"

const val IK_SECONDARY_COMMENT_COUNT = "IK_SECONDARY_COMMENT_COUNT"

const val IK_TOPIC_ID = "IK_TOPIC_ID"

const val IK_FAN_ID = "IK_FAN_ID"
const val IK_FAN_IS_FOLLOWED = "IK_FAN_IS_FOLLOWED"

const val IK_SEND_CONTENT = "IK_SEND_CONTENT"

const val IK_WEIXIN_LOGIN_CODE = "IK_WEIXIN_LOGIN_CODE"
const val IK_WEIXIN_LOGIN_STATE = "IK_WEIXIN_LOGIN_STATE"
