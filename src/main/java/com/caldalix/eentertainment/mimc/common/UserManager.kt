package com.caldalix.eentertainment.mimc.common

import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.eentertainment.mimc.bean.Msg
import com.xiaomi.mimc.MIMCGroupMessage
import com.xiaomi.mimc.MIMCMessage
import com.xiaomi.mimc.MIMCMessageHandler
import com.xiaomi.mimc.MIMCOnlineStatusListener
import com.xiaomi.mimc.MIMCServerAck
import com.xiaomi.mimc.MIMCTokenFetcher
import com.xiaomi.mimc.MIMCUnlimitedGroupHandler
import com.xiaomi.mimc.MIMCUser
import com.xiaomi.mimc.MimcStore
import com.xiaomi.mimc.common.MIMCConstant

import org.json.JSONException
import org.json.JSONObject

import java.util.UUID

/**
 * The app's MIMC chat wrapper: holds the one MIMC user of this device, sends and receives chat
 * messages in the Msg envelope, and runs the MIMC REST calls (history, groups). Every event and
 * every REST answer goes to the one listener set with setHandleMIMCMsgListener, the screen in
 * front; REST answers arrive as the JSON body with isSuccess = (code == 200).
 */
class UserManager private constructor() {

    companion object {
        // MIMC application credentials (placeholders, like the other outside services' ids).
        private const val APP_ID = 0L
        private const val APP_KEY = "YOUR_MIMC_APP_KEY"
        private const val APP_SECRET = "YOUR_MIMC_APP_SECRET"

        /** Version written into every Msg envelope. */
        private const val MSG_VERSION = 0

        private val INSTANCE = UserManager()

        @JvmStatic
        fun getInstance(): UserManager = INSTANCE
    }

    /** The user made by the last newUser call, null before the first. */
    var user: MIMCUser? = null
        private set

    var onHandleMIMCMsgListener: OnHandleMIMCMsgListener? = null
        private set

    /** Own messages waiting for their server ack, by packet id; shown to the listener once acked. */
    private val mPendingMsgs = HashMap<String, ChatMsg>()

    private val mMainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun setHandleMIMCMsgListener(listener: OnHandleMIMCMsgListener?) {
        onHandleMIMCMsgListener = listener
    }

    /** Clears the listener only while it is still [listener], so a closing screen keeps the next one's. */
    fun removeHandleMIMCMsgListener(listener: OnHandleMIMCMsgListener) {
        if (onHandleMIMCMsgListener === listener) onHandleMIMCMsgListener = null
    }

    /**
     * The MIMC user for appAccount: the current one when it has that account, else a new one
     * (the previous user is logged out). Null for an empty account.
     */
    @Synchronized
    fun newUser(appAccount: String?): MIMCUser? {
        if (appAccount.isNullOrEmpty()) return null
        user?.let {
            if (it.appAccount == appAccount) return it
            it.logout()
        }
        val newUser = MIMCUser.newInstance(APP_ID, appAccount) ?: return null
        newUser.registerTokenFetcher(TokenFetcher(appAccount))
        newUser.registerOnlineStatusListener(OnlineStatusListener(newUser))
        newUser.registerMessageHandler(MessageHandler())
        newUser.registerUnlimitedGroupHandler(UnlimitedGroupHandler())
        user = newUser
        return newUser
    }

    /**
     * Sends a one-to-one message; it reaches the listener's onHandleMessage once the server has
     * acked it. The friend's nickname and avatar go into this account's contact entry for the
     * friend (extra dfNickName/dfHeadUrl). Returns the packet id, null with no user.
     */
    fun sendMsg(toAppAccount: String, payload: ByteArray, bizType: String, nickName: String, avatar: String,
                friendNickName: String, friendAvatar: String): String? {
        val user = user ?: return null
        val msg = Msg(MSG_VERSION, UUID.randomUUID().toString(), System.currentTimeMillis(), payload,
                nickName, avatar, bizType)
        val packetId = synchronized(mPendingMsgs) {
            val id = user.sendMessage(toAppAccount, toEnvelope(msg), bizType) ?: return null
            mPendingMsgs[id] = ChatMsg().apply {
                fromAccount = user.appAccount
                setMsg(msg)
                isSingle = true
                this.bizType = bizType
            }
            id
        }
        val token = user.token
        if (user.isOnline && token != null) {
            val extra = JSONObject().put("dfNickName", friendNickName).put("dfHeadUrl", friendAvatar)
            MimcStore.getInstance().updateP2PContactExtra(token, toAppAccount, extra.toString())
        }
        return packetId
    }

    /**
     * Sends a message to a group (or an unlimited group); it reaches the listener's
     * onHandleMessage once the server has acked it. Returns the packet id, null with no user.
     */
    fun sendGroupMsg(topicId: Long, payload: ByteArray, bizType: String, isUnlimitedGroup: Boolean,
                     nickName: String, avatar: String): String? {
        val user = user ?: return null
        val msg = Msg(MSG_VERSION, UUID.randomUUID().toString(), System.currentTimeMillis(), payload,
                nickName, avatar, bizType)
        val envelope = toEnvelope(msg)
        val packetId = synchronized(mPendingMsgs) {
            val id = (if (isUnlimitedGroup) user.sendUnlimitedGroupMessage(topicId, envelope, bizType)
                    else user.sendGroupMessage(topicId, envelope, bizType)) ?: return null
            mPendingMsgs[id] = ChatMsg().apply {
                fromAccount = user.appAccount
                setMsg(msg)
                isSingle = false
                this.topicId = topicId
                this.bizType = bizType
            }
            id
        }
        return packetId
    }

    /** One-to-one history between the two accounts (both ways), times in ms, to onHandlePullP2PHistory. */
    fun pullP2PHistory(toAccount: String, fromAccount: String, utcFromTime: String, utcToTime: String) {
        val token = user?.token
        rest({
            val from = utcFromTime.toLongOrNull()
            val to = utcToTime.toLongOrNull()
            if (from == null || to == null) MimcStore.error(400, "bad time")
            else MimcStore.getInstance().pullP2PHistory(token, toAccount, fromAccount, from, to)
        }) { json, isSuccess -> onHandleMIMCMsgListener?.onHandlePullP2PHistory(json, isSuccess) }
    }

    /** History of a group, times in ms, to onHandlePullP2THistory. */
    fun pullP2THistory(account: String, topicId: String, utcFromTime: String, utcToTime: String) {
        val token = user?.token
        rest({
            val id = topicId.toLongOrNull()
            val from = utcFromTime.toLongOrNull()
            val to = utcToTime.toLongOrNull()
            if (id == null || from == null || to == null) MimcStore.error(400, "bad topicId or time")
            else MimcStore.getInstance().pullP2THistory(token, account, id, from, to)
        }) { json, isSuccess -> onHandleMIMCMsgListener?.onHandlePullP2THistory(json, isSuccess) }
    }

    /** History of an unlimited group, times in ms, to onHandlePullP2THistory. */
    fun pullP2UHistory(account: String, topicId: String, utcFromTime: String, utcToTime: String) {
        val token = user?.token
        rest({
            val id = topicId.toLongOrNull()
            val from = utcFromTime.toLongOrNull()
            val to = utcToTime.toLongOrNull()
            if (id == null || from == null || to == null) MimcStore.error(400, "bad topicId or time")
            else MimcStore.getInstance().pullP2UHistory(token, account, id, from, to)
        }) { json, isSuccess -> onHandleMIMCMsgListener?.onHandlePullP2THistory(json, isSuccess) }
    }

    /** Group info and members, to onHandleQueryGroupInfo. */
    fun queryGroupInfo(topicId: String) {
        val token = user?.token
        rest({
            val id = topicId.toLongOrNull()
            if (id == null) MimcStore.error(400, "bad topicId")
            else MimcStore.getInstance().queryTopicInfo(token, id)
        }) { json, isSuccess -> onHandleMIMCMsgListener?.onHandleQueryGroupInfo(json, isSuccess) }
    }

    /** The groups of the current user, to onHandleQueryGroupsOfAccount. */
    fun queryGroupsOfAccount() {
        val token = user?.token
        rest({ MimcStore.getInstance().queryTopicsOfAccount(token) }) { json, isSuccess ->
            onHandleMIMCMsgListener?.onHandleQueryGroupsOfAccount(json, isSuccess)
        }
    }

    /** Owner only; an empty value keeps the old one. The new group info goes to onHandleUpdateGroup. */
    fun updateGroup(topicId: String, newOwnerAccount: String, newGroupName: String, newGroupBulletin: String) {
        val token = user?.token
        rest({
            val id = topicId.toLongOrNull()
            if (id == null) MimcStore.error(400, "bad topicId")
            else MimcStore.getInstance().updateTopic(token, id, newOwnerAccount, newGroupName, newGroupBulletin)
        }) { json, isSuccess -> onHandleMIMCMsgListener?.onHandleUpdateGroup(json, isSuccess) }
    }

    /** The current user leaves the group, to onHandleQuitGroup. */
    fun quitGroup(topicId: String) {
        val token = user?.token
        rest({
            val id = topicId.toLongOrNull()
            if (id == null) MimcStore.error(400, "bad topicId")
            else MimcStore.getInstance().quitTopic(token, id)
        }) { json, isSuccess -> onHandleMIMCMsgListener?.onHandleQuitGroup(json, isSuccess) }
    }

    /** Owner only: removes the comma-separated accounts from the group, to onHandleKickGroup. */
    fun kickGroup(topicId: String, accounts: String) {
        val token = user?.token
        rest({
            val id = topicId.toLongOrNull()
            if (id == null) MimcStore.error(400, "bad topicId")
            else MimcStore.getInstance().kickTopic(token, id, accounts)
        }) { json, isSuccess -> onHandleMIMCMsgListener?.onHandleKickGroup(json, isSuccess) }
    }

    /** Marks the one-to-one message fromAccount -> toAccount with that sequence as read (msgExtra "1"). */
    fun readSingleMsg(fromAccount: String?, toAccount: String?, sequence: String?) {
        val token = user?.token
        rest({
            val seq = sequence?.toLongOrNull()
            if (fromAccount == null || toAccount == null || seq == null) MimcStore.error(400, "bad message")
            else MimcStore.getInstance().updateP2PMsgExtra(token, fromAccount, toAccount, seq, "1")
        }) { _, _ -> }
    }

    /** Runs a REST call after the current one returns, like a network call, and answers on the main thread. */
    private fun rest(call: () -> String, answer: (String, Boolean) -> Unit) {
        mMainHandler.post {
            val json = call()
            val isSuccess = try {
                JSONObject(json).optInt("code") == 200
            } catch (e: JSONException) {
                false
            }
            answer(json, isSuccess)
        }
    }

    private fun toEnvelope(msg: Msg): ByteArray = JSONObject().apply {
        put("version", msg.version)
        put("msgId", msg.msgId ?: "")
        put("timestamp", msg.timestamp)
        put("payload", Base64.encodeToString(msg.payload, Base64.NO_WRAP))
        put("nickName", msg.nickName ?: "")
        put("headUrl", msg.headUrl ?: "")
        put("msgType", msg.msgType ?: "")
    }.toString().toByteArray(Charsets.UTF_8)

    /** Reads the envelope of a received payload; a payload that is not one is shown as it is. */
    private fun fromEnvelope(payload: ByteArray, packetId: String?, timestamp: Long, bizType: String?): Msg =
        try {
            val o = JSONObject(String(payload, Charsets.UTF_8))
            Msg(o.optInt("version", MSG_VERSION), o.optString("msgId", packetId ?: ""),
                    o.optLong("timestamp", timestamp), Base64.decode(o.optString("payload"), Base64.DEFAULT),
                    o.optString("nickName"), o.optString("headUrl"), o.optString("msgType", bizType ?: ""))
        } catch (e: JSONException) {
            Msg(MSG_VERSION, packetId, timestamp, payload, null, null, bizType)
        } catch (e: IllegalArgumentException) {
            Msg(MSG_VERSION, packetId, timestamp, payload, null, null, bizType)
        }

    /** Gets this device's MIMC token for an account from the MIMC token service. */
    private class TokenFetcher(private val appAccount: String) : MIMCTokenFetcher {
        override fun fetchToken(): String =
                MimcStore.getInstance().fetchToken(APP_ID, APP_KEY, APP_SECRET, appAccount)
    }

    /** Passes status changes on, only while owner is still the current user. */
    private inner class OnlineStatusListener(private val owner: MIMCUser) : MIMCOnlineStatusListener {
        override fun statusChange(status: MIMCConstant.OnlineStatus?, type: String?, reason: String?, desc: String?) {
            if (user === owner) {
                onHandleMIMCMsgListener?.onHandleStatusChanged(status)
            }
        }
    }

    private inner class MessageHandler : MIMCMessageHandler {
        override fun handleMessage(packets: List<MIMCMessage>) {
            packets.forEach { packet ->
                val chatMsg = ChatMsg().apply {
                    fromAccount = packet.fromAccount
                    setMsg(fromEnvelope(packet.payload, packet.packetId, packet.timestamp, packet.bizType))
                    isSingle = true
                    bizType = packet.bizType
                    sequence = packet.sequence.toString()
                }
                onHandleMIMCMsgListener?.onHandleMessage(chatMsg)
            }
        }

        override fun handleGroupMessage(packets: List<MIMCGroupMessage>) {
            packets.forEach { onHandleMIMCMsgListener?.onHandleGroupMessage(toChatMsg(it)) }
        }

        override fun handleUnlimitedGroupMessage(packets: List<MIMCGroupMessage>) {
            packets.forEach { onHandleMIMCMsgListener?.onHandleGroupMessage(toChatMsg(it)) }
        }

        private fun toChatMsg(packet: MIMCGroupMessage) = ChatMsg().apply {
            fromAccount = packet.fromAccount
            setMsg(fromEnvelope(packet.payload, packet.packetId, packet.timestamp, packet.bizType))
            isSingle = false
            topicId = packet.topicId
            bizType = packet.bizType
            sequence = packet.sequence.toString()
        }

        override fun handleServerAck(serverAck: MIMCServerAck) {
            val sent = synchronized(mPendingMsgs) { mPendingMsgs.remove(serverAck.packetId) }
            if (sent != null && serverAck.code == 200) {
                sent.sequence = serverAck.sequence.toString()
                onHandleMIMCMsgListener?.onHandleMessage(sent)
            }
            onHandleMIMCMsgListener?.onHandleServerAck(serverAck)
        }

        override fun handleSendMessageTimeout(message: MIMCMessage) {
            synchronized(mPendingMsgs) { mPendingMsgs.remove(message.packetId) }
            onHandleMIMCMsgListener?.onHandleSendMessageTimeout(message)
        }

        override fun handleSendGroupMessageTimeout(groupMessage: MIMCGroupMessage) {
            synchronized(mPendingMsgs) { mPendingMsgs.remove(groupMessage.packetId) }
            onHandleMIMCMsgListener?.onHandleSendGroupMessageTimeout(groupMessage)
        }

        override fun handleSendUnlimitedGroupMessageTimeout(groupMessage: MIMCGroupMessage) {
            synchronized(mPendingMsgs) { mPendingMsgs.remove(groupMessage.packetId) }
            onHandleMIMCMsgListener?.onHandleSendGroupMessageTimeout(groupMessage)
        }
    }

    private inner class UnlimitedGroupHandler : MIMCUnlimitedGroupHandler {
        override fun handleCreateUnlimitedGroup(topicId: Long, topicName: String?, code: Int, errMsg: String?,
                                                context: Any?) {
            val json = JSONObject()
                    .put("code", code)
                    .put("message", errMsg ?: "")
                    .put("data", JSONObject().put("topicId", topicId.toString()).put("topicName", topicName ?: ""))
            onHandleMIMCMsgListener?.onHandleCreateGroup(json.toString(), code == 200)
        }

        override fun handleQuitUnlimitedGroup(topicId: Long, code: Int, errMsg: String?, context: Any?) {
            onHandleMIMCMsgListener?.onHandleQuitUnlimitedGroup(topicId, code, errMsg)
        }
    }

    /** Everything the chat service reports; SimpleMIMCMsgListener implements each as a no-op. */
    interface OnHandleMIMCMsgListener {
        fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?)

        fun onHandleMessage(chatMsg: ChatMsg?)

        fun onHandleGroupMessage(chatMsg: ChatMsg?)

        fun onHandleServerAck(serverAck: MIMCServerAck?)

        fun onHandleSendMessageTimeout(message: MIMCMessage?)

        fun onHandleSendGroupMessageTimeout(groupMessage: MIMCGroupMessage?)

        fun onHandleCreateGroup(json: String?, isSuccess: Boolean)

        fun onHandleQueryGroupInfo(json: String?, isSuccess: Boolean)

        fun onHandleQueryGroupsOfAccount(json: String?, isSuccess: Boolean)

        fun onHandleJoinGroup(json: String?, isSuccess: Boolean)

        fun onHandleQuitGroup(json: String?, isSuccess: Boolean)

        fun onHandleKickGroup(json: String?, isSuccess: Boolean)

        fun onHandleUpdateGroup(json: String?, isSuccess: Boolean)

        fun onHandleDismissGroup(json: String?, isSuccess: Boolean)

        fun onHandlePullP2PHistory(json: String?, isSuccess: Boolean)

        fun onHandlePullP2THistory(json: String?, isSuccess: Boolean)

        fun onHandleQueryUnlimitedGroups(json: String?, isSuccess: Boolean)

        fun onHandleQueryUnlimitedGroupMembers(json: String?, isSuccess: Boolean)

        fun onHandleQueryUnlimitedGroupOnlineUsers(json: String?, isSuccess: Boolean)

        fun onHandleJoinUnlimitedGroup(topicId: Long, code: Int, errMsg: String?)

        fun onHandleQuitUnlimitedGroup(topicId: Long, code: Int, errMsg: String?)

        fun onHandleDismissUnlimitedGroup(json: String?, isSuccess: Boolean)
    }
}
