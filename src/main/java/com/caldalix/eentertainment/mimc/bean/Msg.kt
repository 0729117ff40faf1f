package com.caldalix.eentertainment.mimc.bean

/**
 * The envelope every chat payload travels in: UserManager sends it as JSON with payload in
 * Base64, and history replies carry the same fields (HistoryMsgResponse). payload holds the
 * message's own bytes: UTF-8 text for "TEXT", a picture URL or "[emotion]" for "PIC_FILE".
 */
class Msg(
    val version: Int,
    val msgId: String?,
    val timestamp: Long,
    val payload: ByteArray,
    val nickName: String?,
    val headUrl: String?,
    val msgType: String?
)
