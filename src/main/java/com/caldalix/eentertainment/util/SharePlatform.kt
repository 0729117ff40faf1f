/*
 * Lists five share targets callers choose among when sharing.
 */
package com.caldalix.eentertainment.util

enum class SharePlatform {
    WEIBO, QZONE, QQ, WEIXIN, TIMELINE
}
