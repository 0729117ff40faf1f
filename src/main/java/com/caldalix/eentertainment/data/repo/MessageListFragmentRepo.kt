/*
 * Loads a user's conversation list from a remote service, turns each entry into a Message on a
 * background thread, and publishes the list through LiveData. It also sends delete and restore
 * requests for single and group chats. Every public method works the same way: when isFetch is
 * true it starts an asynchronous Retrofit call, and it always returns the same LiveData holder.
 * Observers therefore get the result later, when a callback or onPostExecute sets the value. Each
 * operation has its own holder, and repeated calls reuse it, so the last response to arrive
 * overwrites earlier ones.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.google.gson.Gson
import com.caldalix.eentertainment.data.Message
import com.caldalix.eentertainment.data.net.BaseMimcResponse
import com.caldalix.eentertainment.data.net.DeleteGroupChatRequest
import com.caldalix.eentertainment.data.net.DeleteSingleChatRequest
import com.caldalix.eentertainment.data.net.GetConversationModel
import com.caldalix.eentertainment.data.net.GetConversationResponse
import com.caldalix.eentertainment.data.net.HistoryMsgResponse
import com.caldalix.eentertainment.data.net.MyMimcService
import com.caldalix.eentertainment.data.net.MyXiaomiService
import com.caldalix.eentertainment.util.Base64

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageListFragmentRepo {
    companion object {
        private const val TAG = "MessageList"
    }

    /**
     * Holds the mapped conversation list. It is internal, so other code in the module can read or
     * set it directly. It is set only after a successful response has been mapped.
     */
    internal val dataMessage = MutableLiveData<List<Message>>()
    /**
     * Holds the single-chat delete result. It is set to the response body, or to null on failure,
     * so observers must handle null.
     */
    private val dataDeleteMsg = MutableLiveData<BaseMimcResponse>()
    private val dataDeleteGroupMsg = MutableLiveData<BaseMimcResponse>()
    /**
     * Restore results come from the delete endpoints called with the flag false. Unlike the delete
     * holders, these are left unchanged when the request fails.
     */
    private val dataRestoreMsg = MutableLiveData<BaseMimcResponse>()
    private val dataRestoreGroupMsg = MutableLiveData<BaseMimcResponse>()

    /**
     * With isFetch false this returns the last published list, or null before any fetch, without
     * touching the network.
     */
    fun getMessage(isFetch: Boolean, userId: Int): LiveData<List<Message>> {
        if (isFetch)
            fetchMessage(userId)
        return dataMessage
    }

    private fun fetchMessage(userId: Int) {
        // If getInstance returns null, nothing is requested. A body that is null, or one where
        // success is false, also leaves dataMessage unchanged, and so does onFailure.
        MyXiaomiService.getInstance()?.getConversation(userId)?.enqueue(object : Callback<GetConversationResponse> {
            override fun onResponse(call: Call<GetConversationResponse>, response: Response<GetConversationResponse>) {
                response.body()?.let {
                    if (it.success) {
                        // Base64 decoding and JSON parsing for every conversation run in
                        // doInBackground. onPostExecute then sets the value on the main thread,
                        // which setValue requires.
                        object : AsyncTask<List<GetConversationModel>, Void, List<Message>>() {
                            override fun doInBackground(vararg params: List<GetConversationModel>?): List<Message> {
                                val result = ArrayList<Message>()
                                // Only params[0], the list passed to execute, is read. Null
                                // entries are skipped.
                                params[0]?.forEach { data ->
                                    data?.let { conversationModel ->
                                        val isDelete = try {
                                            // A conversation is hidden only when its extra JSON
                                            // has delete equal to "1". A missing key or malformed
                                            // JSON counts as not deleted. For example,
                                            // {"delete":"1"} is dropped, while {} and
                                            // {"delete":"0"} are kept.
                                            JSONObject(conversationModel.extra).getString("delete") == "1"
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                            false
                                        }
                                        if (!isDelete) {
                                            // Any userType other than "USER" is treated as a
                                            // group.
                                            val type = if (conversationModel.userType == "USER") Message.UserType.SINGLE else Message.UserType.GROUP
                                            // isCommit is true when the last message came from
                                            // this user or its msgExtra is "1". With no last
                                            // message it is false. For example, userId 42 with
                                            // fromAccount "42" gives true.
                                            var isCommit = conversationModel.lastMessage?.let {
                                                userId.toString() == it.fromAccount || it.msgExtra == "1"
                                            } ?: false
                                            // Group conversations are always marked committed,
                                            // whoever sent the last message.
                                            if (type == Message.UserType.GROUP)
                                                isCommit = true
                                            var lastMsg = ""
                                            var msgType = "TEXT"
                                            // 获取最后一条信息内容
                                            val lastMessagePayload = conversationModel.lastMessage?.payload
                                            if (lastMessagePayload != null) {
                                                // The payload is decoded twice. The outer Base64
                                                // decodes to HistoryMsgResponse JSON, and that
                                                // object's own payload is Base64 again, which
                                                // decodes to the text that is kept. A null inner
                                                // payload gives an empty string.
                                                val lastMessage = String(Base64.decode(lastMessagePayload), Charsets.UTF_8)
                                                val historyMsgResponse = Gson().fromJson(lastMessage, HistoryMsgResponse::class.java)
                                                val lastMsgBase64 = if (historyMsgResponse.payload == null) "" else String(Base64.decode(historyMsgResponse.payload), Charsets.UTF_8)
                                                // A missing msgType falls back to TEXT, the same
                                                // default used when there is no last message.
                                                msgType = historyMsgResponse.msgType ?: "TEXT"
                                                lastMsg = lastMsgBase64
                                            }
                                            // The nine arguments are positional. The second is
                                            // nickName for single chats or name for groups. The
                                            // seventh is name for single chats or id for groups.
                                            // Any null among these becomes an empty string.
                                            result.add(Message(
                                                    conversationModel.userUrl ?: "",
                                                    when (type) {
                                                        Message.UserType.SINGLE -> conversationModel.nickName
                                                        Message.UserType.GROUP -> conversationModel.name
                                                    } ?: "",
                                                    lastMsg,
                                                    0,
                                                    type,
                                                    conversationModel.timestamp?.let {
                                                        // A timestamp that is null or not a valid Long is
                                                        // replaced by the current time. For example, "1500"
                                                        // gives 1500, while "abc" gives
                                                        // System.currentTimeMillis().
                                                        try {
                                                            it.toLong()
                                                        } catch (e: NumberFormatException) {
                                                            e.printStackTrace()
                                                            System.currentTimeMillis()
                                                        }
                                                    } ?: System.currentTimeMillis(),
                                                    when (type) {
                                                        Message.UserType.SINGLE -> conversationModel.name
                                                        Message.UserType.GROUP -> conversationModel.id
                                                    } ?: "",
                                                    msgType,
                                                    isCommit))
                                        }
                                    }
                                }
                                return result
                            }

                            override fun onPostExecute(result: List<Message>?) {
                                // Replaces the whole list. An empty list is published when every
                                // conversation is deleted or none exist.
                                dataMessage.value = result
                            }
                        }.execute(it.data)
                    }
                }
            }

            override fun onFailure(call: Call<GetConversationResponse>, t: Throwable) {

            }
        })
    }

    /**
     * With isFetch false this just re-exposes the last delete result.
     */
    fun deleteMsg(isFetch: Boolean, token: String, account: String): LiveData<BaseMimcResponse> {
        if (isFetch)
            fetchDeleteMsg(token, account)
        return dataDeleteMsg
    }

    private fun fetchDeleteMsg(token: String, account: String) {
        // The second request argument true asks for deletion. fetchRestoreMsg sends the same
        // request with false.
        MyMimcService.getInstance().deleteSingleChat(token, DeleteSingleChatRequest(account, true)).enqueue(object : Callback<BaseMimcResponse> {
            override fun onResponse(call: Call<BaseMimcResponse>, response: Response<BaseMimcResponse>) {
                // body() is null for non-2xx replies, so observers see null both for HTTP errors
                // and for onFailure.
                dataDeleteMsg.value = response.body()
            }

            override fun onFailure(call: Call<BaseMimcResponse>, t: Throwable) {
                dataDeleteMsg.value = null
            }
        })
    }

    /**
     * This follows the same flow as deleteMsg, but it is keyed by topicId and uses the group-chat
     * endpoint.
     */
    fun deleteGroupMsg(isFetch: Boolean, token: String, topicId: String): LiveData<BaseMimcResponse> {
        if (isFetch)
            fetchDeleteGroupMsg(token, topicId)
        return dataDeleteGroupMsg
    }

    private fun fetchDeleteGroupMsg(token: String, topicId: String) {
        MyMimcService.getInstance().deleteGroupChat(token, DeleteGroupChatRequest(topicId, true)).enqueue(object : Callback<BaseMimcResponse> {
            override fun onResponse(call: Call<BaseMimcResponse>, response: Response<BaseMimcResponse>) {
                dataDeleteGroupMsg.value = response.body()
            }

            override fun onFailure(call: Call<BaseMimcResponse>, t: Throwable) {
                dataDeleteGroupMsg.value = null
            }
        })
    }

    fun restoreMsg(isFetch: Boolean, token: String, account: String): LiveData<BaseMimcResponse> {
        if (isFetch)
            fetchRestoreMsg(token, account)
        return dataRestoreMsg
    }

    private fun fetchRestoreMsg(token: String, account: String) {
        // This is the single-chat delete endpoint with the flag false, which restores the
        // conversation. The result goes into its own holder.
        MyMimcService.getInstance().deleteSingleChat(token, DeleteSingleChatRequest(account, false)).enqueue(object : Callback<BaseMimcResponse> {
            override fun onResponse(call: Call<BaseMimcResponse>, response: Response<BaseMimcResponse>) {
                dataRestoreMsg.value = response.body()
            }

            override fun onFailure(call: Call<BaseMimcResponse>, t: Throwable) {

            }
        })
    }

    fun restoreGroupMsg(isFetch: Boolean, token: String, topicId: String): LiveData<BaseMimcResponse> {
        if (isFetch)
            fetchRestoreGroupMsg(token, topicId)
        return dataRestoreGroupMsg
    }

    private fun fetchRestoreGroupMsg(token: String, topicId: String) {
        // This is the group delete endpoint with the flag false. It mirrors fetchRestoreMsg for
        // topics.
        MyMimcService.getInstance().deleteGroupChat(token, DeleteGroupChatRequest(topicId, false)).enqueue(object : Callback<BaseMimcResponse> {
            override fun onResponse(call: Call<BaseMimcResponse>, response: Response<BaseMimcResponse>) {
                dataRestoreGroupMsg.value = response.body()
            }

            override fun onFailure(call: Call<BaseMimcResponse>, t: Throwable) {

            }
        })
    }

}
