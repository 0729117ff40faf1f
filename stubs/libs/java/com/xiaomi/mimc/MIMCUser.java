// Stand-in for the Xiaomi MIMC SDK: one account's chat session. login() asks the app's token
// fetcher for a token, has it checked by the in-process service (MimcStore) and goes online;
// messages are stored there and handed to the handlers of the recipients that are online on this
// device, and the sender gets a server ack. Every callback (status, ack, message, timeout, group
// answer) is posted to the main looper, so it arrives after the call that caused it returns.
package com.xiaomi.mimc;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mimc.common.MIMCConstant;

import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

public class MIMCUser {

    private final long appId;
    private final String appAccount;
    private MIMCTokenFetcher tokenFetcher;
    private MIMCOnlineStatusListener onlineStatusListener;
    private MIMCMessageHandler messageHandler;
    private MIMCUnlimitedGroupHandler unlimitedGroupHandler;

    private volatile boolean online;
    private volatile String token;
    /** Counts login/logout requests, so a logout cancels a login that has not run yet. */
    private int loginGeneration;
    private boolean loginPending;

    private MIMCUser(long appId, String appAccount) {
        this.appId = appId;
        this.appAccount = appAccount;
    }

    /** A session for appAccount; null for an empty account. */
    public static MIMCUser newInstance(long appId, String appAccount) {
        if (appAccount == null || appAccount.isEmpty()) {
            return null;
        }
        return new MIMCUser(appId, appAccount);
    }

    public long getAppId() {
        return appId;
    }

    public String getAppAccount() {
        return appAccount;
    }

    /** The token of the current login, null before the first successful login. */
    public String getToken() {
        return token;
    }

    public boolean isOnline() {
        return online;
    }

    public void registerTokenFetcher(MIMCTokenFetcher fetcher) {
        this.tokenFetcher = fetcher;
    }

    public void registerOnlineStatusListener(MIMCOnlineStatusListener listener) {
        this.onlineStatusListener = listener;
    }

    public void registerMessageHandler(MIMCMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void registerUnlimitedGroupHandler(MIMCUnlimitedGroupHandler handler) {
        this.unlimitedGroupHandler = handler;
    }

    /**
     * Starts a login; the result comes to the MIMCOnlineStatusListener (ONLINE, or OFFLINE with a
     * reason). Returns false when no token fetcher is registered.
     */
    public synchronized boolean login() {
        if (tokenFetcher == null) {
            return false;
        }
        if (online || loginPending) {
            return true;
        }
        loginPending = true;
        final int generation = ++loginGeneration;
        post(() -> doLogin(generation));
        return true;
    }

    private void doLogin(int generation) {
        synchronized (this) {
            if (generation != loginGeneration) {
                return;
            }
            loginPending = false;
        }
        String newToken = null;
        String reason = "";
        String desc = "";
        try {
            JSONObject answer = new JSONObject(tokenFetcher.fetchToken());
            JSONObject data = answer.optJSONObject("data");
            if (answer.optInt("code") != 200 || data == null) {
                reason = "token_error";
                desc = answer.optString("message");
            } else if (!appAccount.equals(data.optString("appAccount"))) {
                reason = "token_error";
                desc = "the token is for another account";
            } else {
                newToken = data.optString("token");
            }
        } catch (Exception e) {
            reason = "fetch_token_failed";
            desc = String.valueOf(e.getMessage());
        }
        MimcStore store = MimcStore.getInstance();
        if (newToken != null && appAccount.equals(store.accountOfToken(newToken))) {
            synchronized (this) {
                if (generation != loginGeneration) {
                    return;
                }
                token = newToken;
                online = true;
            }
            store.connect(this);
            notifyStatus(MIMCConstant.OnlineStatus.ONLINE, "login", "", "");
        } else {
            if (newToken != null) {
                reason = "token_error";
                desc = "the service does not know the token";
            }
            notifyStatus(MIMCConstant.OnlineStatus.OFFLINE, "login", reason, desc);
        }
    }

    /** Goes offline (the listener is told OFFLINE); cancels a login that has not finished. */
    public boolean logout() {
        boolean wasOnline;
        synchronized (this) {
            loginGeneration++;
            loginPending = false;
            wasOnline = online;
            online = false;
        }
        if (wasOnline) {
            MimcStore.getInstance().disconnect(this);
            post(() -> notifyStatus(MIMCConstant.OnlineStatus.OFFLINE, "logout", "", ""));
        }
        return true;
    }

    private void notifyStatus(MIMCConstant.OnlineStatus status, String type, String reason, String desc) {
        MIMCOnlineStatusListener listener = onlineStatusListener;
        if (listener != null) {
            listener.statusChange(status, type, reason, desc);
        }
    }

    /**
     * Sends payload to toAppAccount and returns the packet id (null for an empty account). When
     * offline the message times out (handleSendMessageTimeout); otherwise the sender gets a server
     * ack and every session of the recipient online on this device gets the message.
     */
    public String sendMessage(String toAppAccount, byte[] payload, String bizType) {
        if (toAppAccount == null || toAppAccount.isEmpty() || payload == null) {
            return null;
        }
        final String packetId = newPacketId();
        if (!online) {
            final MIMCMessage unsent = new MIMCMessage(packetId, 0, appAccount, toAppAccount, payload,
                    bizType, System.currentTimeMillis());
            post(() -> {
                MIMCMessageHandler handler = messageHandler;
                if (handler != null) {
                    handler.handleSendMessageTimeout(unsent);
                }
            });
            return packetId;
        }
        final MimcStore.SendResult result = MimcStore.getInstance()
                .storeP2P(packetId, appAccount, toAppAccount, payload, bizType);
        final MimcStore.StoredMessage m = result.message;
        ack(packetId, result);
        for (final MIMCUser recipient : MimcStore.getInstance().sessionsOf(toAppAccount)) {
            if (recipient == this) {
                continue;
            }
            post(() -> recipient.receiveMessage(new MIMCMessage(m.packetId, m.sequence, m.fromAccount,
                    m.toAccount, m.payload, m.bizType, m.timestamp)));
        }
        return packetId;
    }

    /** Sends payload to a group this account is a member of; see sendMessage. */
    public String sendGroupMessage(long topicId, byte[] payload, String bizType) {
        return sendToTopic(topicId, payload, bizType, false);
    }

    /** Sends payload to an unlimited group this account is a member of; see sendMessage. */
    public String sendUnlimitedGroupMessage(long topicId, byte[] payload, String bizType) {
        return sendToTopic(topicId, payload, bizType, true);
    }

    private String sendToTopic(final long topicId, byte[] payload, String bizType, final boolean unlimited) {
        if (payload == null) {
            return null;
        }
        final String packetId = newPacketId();
        if (!online) {
            final MIMCGroupMessage unsent = new MIMCGroupMessage(packetId, 0, appAccount, topicId, payload,
                    bizType, System.currentTimeMillis());
            post(() -> {
                MIMCMessageHandler handler = messageHandler;
                if (handler == null) {
                    return;
                }
                if (unlimited) {
                    handler.handleSendUnlimitedGroupMessageTimeout(unsent);
                } else {
                    handler.handleSendGroupMessageTimeout(unsent);
                }
            });
            return packetId;
        }
        MimcStore store = MimcStore.getInstance();
        final MimcStore.SendResult result = store.storeP2T(packetId, appAccount, topicId, unlimited, payload, bizType);
        ack(packetId, result);
        if (result.code != 200) {
            return packetId;
        }
        final MimcStore.StoredMessage m = result.message;
        for (String member : result.recipients) {
            for (final MIMCUser recipient : store.sessionsOf(member)) {
                if (recipient == this) {
                    continue;
                }
                post(() -> recipient.receiveGroupMessage(new MIMCGroupMessage(m.packetId, m.sequence,
                        m.fromAccount, m.topicId, m.payload, m.bizType, m.timestamp), unlimited));
            }
        }
        return packetId;
    }

    private void ack(String packetId, MimcStore.SendResult result) {
        final MIMCServerAck ack = result.code == 200
                ? new MIMCServerAck(packetId, result.message.sequence, result.message.timestamp, 200, "")
                : new MIMCServerAck(packetId, 0, System.currentTimeMillis(), result.code, result.desc);
        post(() -> {
            MIMCMessageHandler handler = messageHandler;
            if (handler != null) {
                handler.handleServerAck(ack);
            }
        });
    }

    private void receiveMessage(MIMCMessage message) {
        MIMCMessageHandler handler = messageHandler;
        if (online && handler != null) {
            handler.handleMessage(Collections.singletonList(message));
        }
    }

    private void receiveGroupMessage(MIMCGroupMessage message, boolean unlimited) {
        MIMCMessageHandler handler = messageHandler;
        if (!online || handler == null) {
            return;
        }
        if (unlimited) {
            handler.handleUnlimitedGroupMessage(Collections.singletonList(message));
        } else {
            handler.handleGroupMessage(Collections.singletonList(message));
        }
    }

    /** Creates an unlimited group owned by this account; the answer goes to the unlimited-group handler. */
    public void createUnlimitedGroup(final String topicName, final Object context) {
        if (!online) {
            post(() -> {
                MIMCUnlimitedGroupHandler handler = unlimitedGroupHandler;
                if (handler != null) {
                    handler.handleCreateUnlimitedGroup(0, topicName, 401, "offline", context);
                }
            });
            return;
        }
        final MimcStore.Topic topic = MimcStore.getInstance().createTopic(appAccount, topicName, true);
        post(() -> {
            MIMCUnlimitedGroupHandler handler = unlimitedGroupHandler;
            if (handler != null) {
                handler.handleCreateUnlimitedGroup(topic.topicId, topic.topicName, 200, "", context);
            }
        });
    }

    /** Leaves an unlimited group; the answer goes to the unlimited-group handler. */
    public void quitUnlimitedGroup(final long topicId, final Object context) {
        final int code;
        final String errMsg;
        if (!online) {
            code = 401;
            errMsg = "offline";
        } else {
            MimcStore store = MimcStore.getInstance();
            MimcStore.Topic topic = store.getTopic(topicId);
            if (topic == null || !topic.unlimited) {
                code = 404;
                errMsg = "no such unlimited group";
            } else if (!store.leaveTopic(topicId, appAccount)) {
                code = 403;
                errMsg = "not a member, or the owner";
            } else {
                code = 200;
                errMsg = "";
            }
        }
        post(() -> {
            MIMCUnlimitedGroupHandler handler = unlimitedGroupHandler;
            if (handler != null) {
                handler.handleQuitUnlimitedGroup(topicId, code, errMsg, context);
            }
        });
    }

    private static String newPacketId() {
        return UUID.randomUUID().toString();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
