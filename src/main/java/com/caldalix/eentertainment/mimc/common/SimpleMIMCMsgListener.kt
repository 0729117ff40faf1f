/*
 * Supplies a no-op base for the MIMC message callbacks: each override of
 * UserManager.OnHandleMIMCMsgListener has an empty body, so a subclass overrides only the events
 * its screen needs. Nothing is stored or forwarded, so any callback a subclass leaves alone simply
 * drops its event.
 */
package com.caldalix.eentertainment.mimc.common

import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.xiaomi.mimc.MIMCGroupMessage
import com.xiaomi.mimc.MIMCMessage
import com.xiaomi.mimc.MIMCServerAck
import com.xiaomi.mimc.common.MIMCConstant

/**
 * Being open and non-abstract, it can also be passed directly as a listener that ignores every
 * event it receives.
 */
open class SimpleMIMCMsgListener: UserManager.OnHandleMIMCMsgListener {
    override fun onHandleCreateGroup(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleDismissGroup(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleDismissUnlimitedGroup(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleGroupMessage(chatMsg: ChatMsg?) {

    }

    override fun onHandleJoinGroup(json: String?, isSuccess: Boolean) {

    }

    /**
     * The unlimited-group join and quit callbacks report a topic id, a result code and an error
     * message instead of a JSON string with a success flag.
     */
    override fun onHandleJoinUnlimitedGroup(topicId: Long, code: Int, errMsg: String?) {

    }

    override fun onHandleKickGroup(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleMessage(chatMsg: ChatMsg?) {

    }

    override fun onHandlePullP2PHistory(json: String?, isSuccess: Boolean) {

    }

    override fun onHandlePullP2THistory(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQueryGroupInfo(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQueryGroupsOfAccount(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQueryUnlimitedGroupMembers(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQueryUnlimitedGroupOnlineUsers(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQueryUnlimitedGroups(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQuitGroup(json: String?, isSuccess: Boolean) {

    }

    override fun onHandleQuitUnlimitedGroup(topicId: Long, code: Int, errMsg: String?) {

    }

    /**
     * The timeout callbacks receive the MIMC message objects themselves rather than a ChatMsg.
     */
    override fun onHandleSendGroupMessageTimeout(groupMessage: MIMCGroupMessage?) {

    }

    override fun onHandleSendMessageTimeout(message: MIMCMessage?) {

    }

    override fun onHandleServerAck(serverAck: MIMCServerAck?) {

    }

    override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {

    }

    override fun onHandleUpdateGroup(json: String?, isSuccess: Boolean) {

    }

}
