/*
 * Holds string keys for in-app events, each value prefixed with the application package name.
 * Senders and listeners must share these constants rather than retyped literals, because an event
 * is matched only by its exact string. Names with and without the BA_ prefix are used as they
 * stand. The text after the package prefix does not always repeat the name: BA_LOGIN, for one,
 * drops the ON_ part.
 */
package com.caldalix.eentertainment.util

/**
 * These chat events cover one message read, quitting or dismissing a group, removing a member and
 * renaming the group.
 */
const val ON_SINGLE_MSG_READ = "com.caldalix.eentertainment.ON_SINGLE_MSG_READ"

const val ON_QUIT_GROUP = "com.caldalix.eentertainment.ON_QUIT_GROUP"

const val ON_DISMISS_GROUP = "com.caldalix.eentertainment.ON_DISMISS_GROUP"

const val ON_DELETE_GROUP_MEMBER = "com.caldalix.eentertainment.ON_DELETE_GROUP_MEMBER"

const val ON_EDIT_GROUP_NAME = "com.caldalix.eentertainment.ON_EDIT_GROUP_NAME"

/**
 * Follow and unfollow come in pairs for stars and for fans, so a screen that shows either state
 * registers both keys of a pair.
 */
const val BA_ON_FOLLOW_STAR = "com.caldalix.eentertainment.ON_FOLLOW_STAR"

const val BA_ON_UNFOLLOW_STAR = "com.caldalix.eentertainment.ON_UNFOLLOW_STAR"

const val BA_ON_FOLLOW_FAN = "com.caldalix.eentertainment.ON_FOLLOW_FAN"

const val BA_ON_UNFOLLOW_FAN = "com.caldalix.eentertainment.ON_UNFOLLOW_FAN"

/**
 * There is one key per share target, so a listener can tell which target was chosen from the key
 * alone.
 */
const val ON_VIDEO_SHARE_WECHAT = "com.caldalix.eentertainment.ON_VIDEO_SHARE_WECHAT"

const val ON_VIDEO_SHARE_TIMELINE = "com.caldalix.eentertainment.ON_VIDEO_SHARE_TIMELINE"

const val ON_VIDEO_SHARE_QQ = "com.caldalix.eentertainment.ON_VIDEO_SHARE_QQ"

const val ON_VIDEO_SHARE_QZONE = "com.caldalix.eentertainment.ON_VIDEO_SHARE_QZONE"

const val ON_VIDEO_SHARE_WEIBO = "com.caldalix.eentertainment.ON_VIDEO_SHARE_WEIBO"

const val BA_LOGIN = "com.caldalix.eentertainment.LOGIN"

const val BA_CHECK_OUT = "com.caldalix.eentertainment.CHECK_OUT"

/**
 * One order deletion has a general key plus one per list it can start from, so each list can react
 * only to its own key.
 */
const val BA_MY_ORDER_DELETED = "com.caldalix.eentertainment.MY_ORDER_DELETED"

const val BA_MY_ORDER_DELETED_FROM_ALL_LIST = "com.caldalix.eentertainment.MY_ORDER_DELETED_FROM_ALL_LIST"

const val BA_MY_ORDER_DELETED_FROM_UNPAID_LIST = "com.caldalix.eentertainment.MY_ORDER_DELETED_FROM_UNPAID_LIST"

const val BA_PERSONAL_CENTER_LOGIN = "com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"

const val BA_ON_WEIXIN_CODE = "com.caldalix.eentertainment.ON_WEIXIN_CODE"

const val BA_ON_CODE_LOGIN_SUCCESS = "com.caldalix.eentertainment.ON_CODE_LOGIN_SUCCESS"

const val BA_ON_APPLICATION_SUCCESS = "com.caldalix.eentertainment.ON_APPLICATION_SUCCESS"

const val BA_ON_COMMENT_LIKE_CLICK_NOTICE_NEWS = "com.caldalix.eentertainment.ON_COMMENT_LIKE_CLICK_NOTICE_NEWS"

const val ON_CART_DELETE = "com.caldalix.eentertainment.ON_CART_DELETE"

const val BA_REFRESH_MEDIA = "com.caldalix.eentertainment.REFRESH_MEDIA"

/**
 * Shipment receipt likewise has one key per screen it can be confirmed from: the detail view, the
 * full list and the unreceived list.
 */
const val BA_ON_SHIPPMENT_RECEIVED_IN_DETAIL = "com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_DETAIL"

const val BA_ON_SHIPPMENT_RECEIVED_IN_ALL_LIST = "com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_ALL_LIST"

const val BA_ON_SHIPPMENT_RECEIVED_IN_UNRECEIVED_LIST = "com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_UNRECEIVED_LIST"

const val BA_ON_GROUP_MSG_TO_VIDEO = "com.caldalix.eentertainment.ON_GROUP_MSG_TO_VIDEO"

const val BA_ON_WEBMASTER_WRITE_OFF = "com.caldalix.eentertainment.ON_WEBMASTER_WRITE_OFF"

const val BA_ON_SHIP = "com.caldalix.eentertainment.ON_SHIP"

/**
 * Reading a notification has a general key and a separate one for the personal center.
 */
const val BA_ON_READ_NOTIFICATION = "com.caldalix.eentertainment.ON_READ_NOTIFICATION"

const val BA_ON_READ_NOTIFICATION_FOR_PERSONAL_CENTER = "com.caldalix.eentertainment.ON_READ_NOTIFICATION_FOR_PERSONAL_CENTER"

const val BA_ON_NOTIFICATION_DELETE = "com.caldalix.eentertainment.ON_NOTIFICATION_DELETE"

const val BA_ON_MESSAGE_SEND_VIDEO_FULLSCREEN = "com.caldalix.eentertainment.ON_MESSAGE_SEND_VIDEO_FULLSCREEN"

const val BA_ON_MESSAGE_DELETE = "com.caldalix.eentertainment.ON_MESSAGE_DELETE"

const val BA_ON_IS_SHOW_STARS_EDIT = "com.caldalix.eentertainment.ON_IS_SHOW_STARS_EDIT"

const val BA_ON_IS_SHOW_GROUP_CHAT_EDIT = "com.caldalix.eentertainment.ON_IS_SHOW_GROUP_CHAT_EDIT"

/**
 * Payment outcome uses separate success and failure keys rather than one key carrying a result.
 */
const val BA_ON_WXPAY_SUCCESS = "com.caldalix.eentertainment.ON_WXPAY_SUCCESS"

const val BA_ON_WXPAY_FAILED = "com.caldalix.eentertainment.ON_WXPAY_FAILED"

const val ON_DONATE_SUCCESS = "com.caldalix.eentertainment.ON_DONATE_SUCCESS"

const val BA_ON_BUY_COIN_SUCCESS = "com.caldalix.eentertainment.ON_BUY_COIN_SUCCESS"

const val BA_ON_BUY_VIP_SUCCESS = "com.caldalix.eentertainment.ON_BUY_VIP_SUCCESS"

const val BA_ON_BUY_PRODUCT_SUCCESS = "com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS"

const val BA_ON_TOPIC_POSTED = "com.caldalix.eentertainment.ON_TOPIC_POSTED"

const val BA_ON_PHONE_BOUND = "com.caldalix.eentertainment.ON_PHONE_BOUND"

const val ON_MAKE_SECONDARY_COMMENT = "com.caldalix.eentertainment.ON_MAKE_SECONDARY_COMMENT"

const val ON_READ_NEWS = "com.caldalix.eentertainment.ON_READ_NEWS"

const val ON_VIDEO_SHARE_CLICK = "com.caldalix.eentertainment.ON_VIDEO_SHARE_CLICK"

const val ON_WATCH_VIDEO_LIKE = "com.caldalix.eentertainment.ON_WATCH_VIDEO_LIKE"

/**
 * Personal info changes are signalled by a refresh after login and an info edit; avatar edits have
 * their own key further down.
 */
const val BA_LOGIN_REFRESH_PERSONAL_INFO = "com.caldalix.eentertainment.LOGIN_REFRESH_PERSONAL_INFO"

const val BA_ON_PERSONAL_INFO_EDIT = "com.caldalix.eentertainment.ON_PERSONAL_INFO_EDIT"

/**
 * Home topic clicks come as image, text and general variants, so each kind of card can be handled
 * apart.
 */
const val BA_ON_HOME_IMAGE_TOPIC_CLICK = "com.caldalix.eentertainment.ON_HOME_IMAGE_TOPIC_CLICK"

const val BA_ON_HOME_TEXT_TOPIC_CLICK = "com.caldalix.eentertainment.ON_HOME_TEXT_TOPIC_CLICK"

const val BA_ON_HOME_TOPIC_CLICK = "com.caldalix.eentertainment.ON_HOME_TOPIC_CLICK"

const val BA_ON_TOPIC_LIKE_CLICK = "com.caldalix.eentertainment.ON_TOPIC_LIKE_CLICK"

const val BA_ON_ORDER_CREATED = "com.caldalix.eentertainment.ON_ORDER_CREATED"

const val BA_ON_AVATAR_EDIT = "com.caldalix.eentertainment.ON_AVATAR_EDIT"

const val BA_ON_WEBMASTER_APPLICATION_SUBMITTED = "com.caldalix.eentertainment.ON_WEBMASTER_APPLICATION_SUBMITTED"

const val BA_ON_VIDEO_SMILE = "com.caldalix.eentertainment.ON_VIDEO_SMILE"
