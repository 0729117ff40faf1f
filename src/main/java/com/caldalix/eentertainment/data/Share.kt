package com.caldalix.eentertainment.data

import com.caldalix.eentertainment.util.SharePlatform

/**
 * 备注：收藏界面 分享界面
 */
class Share(val  platform:SharePlatform )
