// Stand-in for the Xiaomi MIMC service: the server side of the MIMC SDK stand-in, kept in memory
// in this process. It issues tokens, keeps the sessions that are online on this device, stores
// every message (one-to-one and group), the groups (topics) and each account's contact list, and
// answers the MIMC REST calls (history, groups, contacts, extras) with the JSON bodies the REST API
// gives. MIMCUser uses the package-private part; the app's chat wrapper and the backend stand-in
// use the public part. All methods are thread-safe.
package com.xiaomi.mimc;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MimcStore {

    public static final String USER_TYPE_USER = "USER";
    public static final String USER_TYPE_TOPIC = "TOPIC";

    private static final MimcStore INSTANCE = new MimcStore();

    public static MimcStore getInstance() {
        return INSTANCE;
    }

    /** A stored message. toAccount is null for a group message, topicId 0 for a one-to-one one. */
    public static final class StoredMessage {
        public final long sequence;
        public final String packetId;
        public final String fromAccount;
        public final String toAccount;
        public final long topicId;
        public final byte[] payload;
        public final String bizType;
        public final long timestamp;
        private String msgExtra = "";

        StoredMessage(long sequence, String packetId, String fromAccount, String toAccount,
                      long topicId, byte[] payload, String bizType, long timestamp) {
            this.sequence = sequence;
            this.packetId = packetId;
            this.fromAccount = fromAccount;
            this.toAccount = toAccount;
            this.topicId = topicId;
            this.payload = payload;
            this.bizType = bizType;
            this.timestamp = timestamp;
        }

        public boolean isGroupMessage() {
            return toAccount == null;
        }

        public String getMsgExtra() {
            synchronized (INSTANCE) {
                return msgExtra;
            }
        }

        /** The payload as the REST API carries it: Base64 of the bytes that were sent. */
        public String getPayloadBase64() {
            return Base64.encodeToString(payload, Base64.NO_WRAP);
        }
    }

    /** A snapshot of a group (topic). */
    public static final class Topic {
        public final long topicId;
        public final boolean unlimited;
        public final String ownerAccount;
        public final String topicName;
        public final String bulletin;
        public final List<String> members;

        Topic(TopicData data) {
            topicId = data.topicId;
            unlimited = data.unlimited;
            ownerAccount = data.ownerAccount;
            topicName = data.topicName;
            bulletin = data.bulletin;
            members = Collections.unmodifiableList(new ArrayList<>(data.members));
        }
    }

    /** A snapshot of one entry of an account's contact list (a peer account or a group). */
    public static final class Contact {
        /** The peer's account for USER, the topic id for TOPIC. */
        public final String id;
        public final String userType;
        /** The peer's account for USER, the group's name for TOPIC. */
        public final String name;
        public final StoredMessage lastMessage;
        public final long timestamp;
        public final String extra;

        Contact(ContactData data) {
            id = data.id;
            userType = data.userType;
            name = data.name;
            lastMessage = data.lastMessage;
            timestamp = data.timestamp;
            extra = data.extra;
        }
    }

    private static final class TopicData {
        final long topicId;
        final boolean unlimited;
        String ownerAccount;
        String topicName;
        String bulletin = "";
        final LinkedHashSet<String> members = new LinkedHashSet<>();

        TopicData(long topicId, boolean unlimited, String ownerAccount, String topicName) {
            this.topicId = topicId;
            this.unlimited = unlimited;
            this.ownerAccount = ownerAccount;
            this.topicName = topicName;
        }
    }

    private static final class ContactData {
        final String id;
        final String userType;
        String name;
        StoredMessage lastMessage;
        long timestamp;
        String extra = "";

        ContactData(String id, String userType, String name) {
            this.id = id;
            this.userType = userType;
            this.name = name;
        }
    }

    /** Result of storing a message: code 200 with the message, or an error code and text. */
    static final class SendResult {
        final int code;
        final String desc;
        final StoredMessage message;
        final List<String> recipients;

        SendResult(int code, String desc, StoredMessage message, List<String> recipients) {
            this.code = code;
            this.desc = desc;
            this.message = message;
            this.recipients = recipients;
        }
    }

    private final Map<String, String> accountByToken = new HashMap<>();
    private final List<StoredMessage> messages = new ArrayList<>();
    private final Map<Long, TopicData> topics = new LinkedHashMap<>();
    private final Map<String, Map<String, ContactData>> contacts = new HashMap<>();
    private final Map<String, List<MIMCUser>> sessions = new HashMap<>();
    private long nextSequence = 1;
    private long nextTopicId = 10001;

    private MimcStore() {
    }

    /** Forgets every token, session, message, group and contact (a fresh service). */
    public synchronized void clear() {
        accountByToken.clear();
        messages.clear();
        topics.clear();
        contacts.clear();
        sessions.clear();
        nextSequence = 1;
        nextTopicId = 10001;
    }

    // ---------------------------------------------------------------- tokens

    /**
     * The token service: issues a new token for appAccount and answers with the body the MIMC
     * token service gives ({"code":200,"message":"success","data":{"appId","appAccount","token"}}).
     */
    public synchronized String fetchToken(long appId, String appKey, String appSecret, String appAccount) {
        // Only checks that appKey, appSecret and appAccount are non-empty, so any values pass and
        // appId is only echoed back in the answer; the real MIMC token service checks the app's
        // key and secret and refuses a wrong pair.
        if (isEmpty(appAccount) || isEmpty(appKey) || isEmpty(appSecret)) {
            return error(400, "appKey, appSecret and appAccount are required");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        accountByToken.put(token, appAccount);
        try {
            JSONObject data = new JSONObject();
            data.put("appId", String.valueOf(appId));
            data.put("appAccount", appAccount);
            data.put("token", token);
            return success(data);
        } catch (JSONException e) {
            return error(500, e.getMessage());
        }
    }

    /** The account a token was issued for, or null for an unknown token. */
    public synchronized String accountOfToken(String token) {
        return token == null ? null : accountByToken.get(token);
    }

    // ---------------------------------------------------------------- sessions (MIMCUser)

    synchronized void connect(MIMCUser user) {
        List<MIMCUser> list = sessions.get(user.getAppAccount());
        if (list == null) {
            list = new ArrayList<>();
            sessions.put(user.getAppAccount(), list);
        }
        if (!list.contains(user)) {
            list.add(user);
        }
    }

    synchronized void disconnect(MIMCUser user) {
        List<MIMCUser> list = sessions.get(user.getAppAccount());
        if (list != null) {
            list.remove(user);
        }
    }

    synchronized List<MIMCUser> sessionsOf(String account) {
        List<MIMCUser> list = sessions.get(account);
        return list == null ? new ArrayList<MIMCUser>() : new ArrayList<>(list);
    }

    /** Accounts that have a session online on this device. */
    public synchronized List<String> onlineAccounts() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, List<MIMCUser>> e : sessions.entrySet()) {
            if (!e.getValue().isEmpty()) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- messages (MIMCUser)

    synchronized SendResult storeP2P(String packetId, String fromAccount, String toAccount,
                                     byte[] payload, String bizType) {
        StoredMessage m = new StoredMessage(nextSequence++, packetId, fromAccount, toAccount, 0,
                payload, bizType, System.currentTimeMillis());
        messages.add(m);
        touchContact(fromAccount, toAccount, USER_TYPE_USER, toAccount, m);
        touchContact(toAccount, fromAccount, USER_TYPE_USER, fromAccount, m);
        List<String> recipients = new ArrayList<>();
        recipients.add(toAccount);
        return new SendResult(200, "", m, recipients);
    }

    synchronized SendResult storeP2T(String packetId, String fromAccount, long topicId, boolean unlimited,
                                     byte[] payload, String bizType) {
        TopicData topic = topics.get(topicId);
        if (topic == null || topic.unlimited != unlimited) {
            return new SendResult(404, "no such " + (unlimited ? "unlimited group" : "group"), null, null);
        }
        if (!topic.members.contains(fromAccount)) {
            return new SendResult(403, "not a member of the group", null, null);
        }
        StoredMessage m = new StoredMessage(nextSequence++, packetId, fromAccount, null, topicId,
                payload, bizType, System.currentTimeMillis());
        messages.add(m);
        if (!topic.unlimited) {
            for (String member : topic.members) {
                touchContact(member, String.valueOf(topicId), USER_TYPE_TOPIC, topic.topicName, m);
            }
        }
        return new SendResult(200, "", m, new ArrayList<>(topic.members));
    }

    private void touchContact(String owner, String id, String userType, String name, StoredMessage last) {
        ContactData c = contact(owner, id, userType, name);
        c.name = name;
        c.lastMessage = last;
        c.timestamp = last.timestamp;
    }

    private ContactData contact(String owner, String id, String userType, String name) {
        Map<String, ContactData> list = contacts.get(owner);
        if (list == null) {
            list = new LinkedHashMap<>();
            contacts.put(owner, list);
        }
        String key = userType + ":" + id;
        ContactData c = list.get(key);
        if (c == null) {
            c = new ContactData(id, userType, name);
            list.put(key, c);
        }
        return c;
    }

    // ---------------------------------------------------------------- objects, for the backend

    /** One-to-one messages between two accounts (both ways), fromTime <= ts < toTime, oldest first. */
    public synchronized List<StoredMessage> p2pMessages(String account1, String account2, long fromTime, long toTime) {
        List<StoredMessage> result = new ArrayList<>();
        for (StoredMessage m : messages) {
            if (m.isGroupMessage() || m.timestamp < fromTime || m.timestamp >= toTime) {
                continue;
            }
            if ((m.fromAccount.equals(account1) && m.toAccount.equals(account2))
                    || (m.fromAccount.equals(account2) && m.toAccount.equals(account1))) {
                result.add(m);
            }
        }
        return result;
    }

    /** Messages of a group, fromTime <= ts < toTime, oldest first. */
    public synchronized List<StoredMessage> topicMessages(long topicId, long fromTime, long toTime) {
        List<StoredMessage> result = new ArrayList<>();
        for (StoredMessage m : messages) {
            if (m.isGroupMessage() && m.topicId == topicId && m.timestamp >= fromTime && m.timestamp < toTime) {
                result.add(m);
            }
        }
        return result;
    }

    /** An account's contact list (peers and groups it has messages with), newest first. */
    public synchronized List<Contact> contactsOf(String account) {
        List<Contact> result = new ArrayList<>();
        Map<String, ContactData> list = contacts.get(account);
        if (list != null) {
            for (ContactData c : list.values()) {
                result.add(new Contact(c));
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.timestamp, a.timestamp));
        return result;
    }

    /**
     * Updates the extra of an account's contact entry: a JSON object extra is merged key by key
     * into a JSON object already there, any other extra replaces it. The entry is made when
     * missing. Returns false for an empty account or id.
     */
    public synchronized boolean updateContactExtra(String account, String id, String userType, String extra) {
        if (isEmpty(account) || isEmpty(id)) {
            return false;
        }
        String name = id;
        if (USER_TYPE_TOPIC.equals(userType)) {
            TopicData topic = topics.get(parseLong(id));
            if (topic != null) {
                name = topic.topicName;
            }
        }
        ContactData c = contact(account, id, userType, name);
        c.extra = mergeExtra(c.extra, extra);
        return true;
    }

    private static String mergeExtra(String old, String update) {
        if (update == null) {
            return old;
        }
        try {
            JSONObject merged = new JSONObject(isEmpty(old) ? "{}" : old);
            JSONObject add = new JSONObject(update);
            Iterator<String> keys = add.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, add.get(key));
            }
            return merged.toString();
        } catch (JSONException e) {
            return update;
        }
    }

    /** Creates a group with the owner as its first member. */
    public synchronized Topic createTopic(String ownerAccount, String topicName, boolean unlimited) {
        TopicData topic = new TopicData(nextTopicId++, unlimited, ownerAccount, topicName == null ? "" : topicName);
        topic.members.add(ownerAccount);
        topics.put(topic.topicId, topic);
        return new Topic(topic);
    }

    /** The group, or null when there is none with that id. */
    public synchronized Topic getTopic(long topicId) {
        TopicData topic = topics.get(topicId);
        return topic == null ? null : new Topic(topic);
    }

    /** Groups (not unlimited ones) the account is a member of. */
    public synchronized List<Topic> topicsOf(String account) {
        List<Topic> result = new ArrayList<>();
        for (TopicData topic : topics.values()) {
            if (!topic.unlimited && topic.members.contains(account)) {
                result.add(new Topic(topic));
            }
        }
        return result;
    }

    public synchronized boolean joinTopic(long topicId, String account) {
        TopicData topic = topics.get(topicId);
        if (topic == null || isEmpty(account)) {
            return false;
        }
        topic.members.add(account);
        return true;
    }

    /** Removes a member; the owner cannot leave (the group is dismissed instead). */
    public synchronized boolean leaveTopic(long topicId, String account) {
        TopicData topic = topics.get(topicId);
        if (topic == null || account == null || account.equals(topic.ownerAccount)) {
            return false;
        }
        return topic.members.remove(account);
    }

    public synchronized boolean renameTopic(long topicId, String topicName) {
        TopicData topic = topics.get(topicId);
        if (topic == null || topicName == null) {
            return false;
        }
        topic.topicName = topicName;
        for (Map<String, ContactData> list : contacts.values()) {
            ContactData c = list.get(USER_TYPE_TOPIC + ":" + topicId);
            if (c != null) {
                c.name = topicName;
            }
        }
        return true;
    }

    /** Deletes a group, its members and its entries in the contact lists (its messages stay). */
    public synchronized boolean dismissTopic(long topicId) {
        if (topics.remove(topicId) == null) {
            return false;
        }
        for (Map<String, ContactData> list : contacts.values()) {
            list.remove(USER_TYPE_TOPIC + ":" + topicId);
        }
        return true;
    }

    // ---------------------------------------------------------------- REST API (token, JSON)

    /** GET-like p2p history between toAccount and fromAccount (both ways); the caller must be one of them. */
    public synchronized String pullP2PHistory(String token, String toAccount, String fromAccount,
                                              long utcFromTime, long utcToTime) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        if (!me.equals(toAccount) && !me.equals(fromAccount)) {
            return error(403, "not a party of this chat");
        }
        return historyJson(p2pMessages(toAccount, fromAccount, utcFromTime, utcToTime));
    }

    /** History of a group the caller is a member of. */
    public synchronized String pullP2THistory(String token, String account, long topicId,
                                              long utcFromTime, long utcToTime) {
        return topicHistory(token, account, topicId, false, utcFromTime, utcToTime);
    }

    /** History of an unlimited group the caller is a member of. */
    public synchronized String pullP2UHistory(String token, String account, long topicId,
                                              long utcFromTime, long utcToTime) {
        return topicHistory(token, account, topicId, true, utcFromTime, utcToTime);
    }

    private String topicHistory(String token, String account, long topicId, boolean unlimited,
                                long from, long to) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        if (!me.equals(account)) {
            return error(403, "account does not match the token");
        }
        TopicData topic = topics.get(topicId);
        if (topic == null || topic.unlimited != unlimited) {
            return error(404, "no such group");
        }
        if (!topic.members.contains(me)) {
            return error(403, "not a member of the group");
        }
        return historyJson(topicMessages(topicId, from, to));
    }

    /** Group info: {"data":{"topicInfo":{..},"members":[{"account":..}]}}. */
    public synchronized String queryTopicInfo(String token, long topicId) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        TopicData topic = topics.get(topicId);
        if (topic == null) {
            return error(404, "no such group");
        }
        if (!topic.members.contains(me)) {
            return error(403, "not a member of the group");
        }
        return topicInfoJson(topic);
    }

    /** Groups of the caller: {"data":[{"topicId","topicName","ownerAccount","bulletin"}]}. */
    public synchronized String queryTopicsOfAccount(String token) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        try {
            JSONArray list = new JSONArray();
            for (Topic topic : topicsOf(me)) {
                JSONObject o = new JSONObject();
                o.put("topicId", String.valueOf(topic.topicId));
                o.put("topicName", topic.topicName);
                o.put("ownerAccount", topic.ownerAccount);
                o.put("bulletin", topic.bulletin);
                list.put(o);
            }
            return success(list);
        } catch (JSONException e) {
            return error(500, e.getMessage());
        }
    }

    /**
     * Owner only: changes the owner, name and bulletin; an empty or null value keeps the old one.
     * Answers with the group info.
     */
    public synchronized String updateTopic(String token, long topicId, String ownerAccount,
                                           String topicName, String bulletin) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        TopicData topic = topics.get(topicId);
        if (topic == null) {
            return error(404, "no such group");
        }
        if (!me.equals(topic.ownerAccount)) {
            return error(403, "only the owner can update the group");
        }
        if (!isEmpty(ownerAccount)) {
            if (!topic.members.contains(ownerAccount)) {
                return error(400, "the new owner is not a member");
            }
            topic.ownerAccount = ownerAccount;
        }
        if (!isEmpty(topicName)) {
            renameTopic(topicId, topicName);
        }
        if (!isEmpty(bulletin)) {
            topic.bulletin = bulletin;
        }
        return topicInfoJson(topic);
    }

    /** The caller leaves the group (an owner cannot). */
    public synchronized String quitTopic(String token, long topicId) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        TopicData topic = topics.get(topicId);
        if (topic == null) {
            return error(404, "no such group");
        }
        if (me.equals(topic.ownerAccount)) {
            return error(403, "the owner cannot quit the group");
        }
        if (!topic.members.remove(me)) {
            return error(403, "not a member of the group");
        }
        return success(JSONObject.NULL);
    }

    /** Owner only: removes the comma-separated accounts from the group. */
    public synchronized String kickTopic(String token, long topicId, String accounts) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        TopicData topic = topics.get(topicId);
        if (topic == null) {
            return error(404, "no such group");
        }
        if (!me.equals(topic.ownerAccount)) {
            return error(403, "only the owner can remove members");
        }
        if (isEmpty(accounts)) {
            return error(400, "no accounts");
        }
        for (String account : accounts.split(",")) {
            String a = account.trim();
            if (!a.equals(topic.ownerAccount)) {
                topic.members.remove(a);
            }
        }
        return topicInfoJson(topic);
    }

    /** Sets the extra of a one-to-one message; the caller must be its sender or receiver. */
    public synchronized String updateP2PMsgExtra(String token, String fromAccount, String toAccount,
                                                 long sequence, String extra) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        if (!me.equals(fromAccount) && !me.equals(toAccount)) {
            return error(403, "not a party of this message");
        }
        for (StoredMessage m : messages) {
            if (m.sequence == sequence && !m.isGroupMessage()
                    && m.fromAccount.equals(fromAccount) && m.toAccount.equals(toAccount)) {
                m.msgExtra = extra == null ? "" : extra;
                return success(JSONObject.NULL);
            }
        }
        return error(404, "no such message");
    }

    /** contact/p2p/extra/update: the extra of the caller's contact entry for a peer account. */
    public synchronized String updateP2PContactExtra(String token, String account, String extra) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        return updateContactExtra(me, account, USER_TYPE_USER, extra)
                ? success(JSONObject.NULL) : error(400, "account is required");
    }

    /** contact/p2t/extra/update: the extra of the caller's contact entry for a group. */
    public synchronized String updateP2TContactExtra(String token, String topicId, String extra) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        return updateContactExtra(me, topicId, USER_TYPE_TOPIC, extra)
                ? success(JSONObject.NULL) : error(400, "topicId is required");
    }

    /** The caller's contact list: {"data":{"contacts":[{"id","userType","name","lastMessage","timestamp","extra"}]}}. */
    public synchronized String queryContacts(String token) {
        String me = accountOfToken(token);
        if (me == null) {
            return error(401, "invalid token");
        }
        try {
            JSONArray list = new JSONArray();
            for (Contact c : contactsOf(me)) {
                JSONObject o = new JSONObject();
                o.put("id", c.id);
                o.put("userType", c.userType);
                o.put("name", c.name);
                o.put("lastMessage", c.lastMessage == null ? JSONObject.NULL : messageJson(c.lastMessage));
                o.put("timestamp", String.valueOf(c.timestamp));
                o.put("extra", c.extra);
                list.put(o);
            }
            JSONObject data = new JSONObject();
            data.put("contacts", list);
            return success(data);
        } catch (JSONException e) {
            return error(500, e.getMessage());
        }
    }

    // ---------------------------------------------------------------- JSON

    /** A message as the REST API shows it; payload is Base64, sequence a string. */
    public static JSONObject messageJson(StoredMessage m) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("sequence", String.valueOf(m.sequence));
        o.put("ts", m.timestamp);
        o.put("fromAccount", m.fromAccount);
        if (m.isGroupMessage()) {
            o.put("topicId", String.valueOf(m.topicId));
        } else {
            o.put("toAccount", m.toAccount);
        }
        o.put("bizType", m.bizType == null ? "" : m.bizType);
        o.put("payload", m.getPayloadBase64());
        o.put("msgExtra", m.getMsgExtra());
        return o;
    }

    private static String historyJson(List<StoredMessage> list) {
        try {
            JSONArray array = new JSONArray();
            for (StoredMessage m : list) {
                array.put(messageJson(m));
            }
            JSONObject data = new JSONObject();
            data.put("messages", array);
            return success(data);
        } catch (JSONException e) {
            return error(500, e.getMessage());
        }
    }

    private static String topicInfoJson(TopicData topic) {
        try {
            JSONObject info = new JSONObject();
            info.put("topicId", String.valueOf(topic.topicId));
            info.put("ownerAccount", topic.ownerAccount);
            info.put("topicName", topic.topicName);
            info.put("bulletin", topic.bulletin);
            JSONArray members = new JSONArray();
            for (String account : topic.members) {
                members.put(new JSONObject().put("account", account));
            }
            JSONObject data = new JSONObject();
            data.put("topicInfo", info);
            data.put("members", members);
            return success(data);
        } catch (JSONException e) {
            return error(500, e.getMessage());
        }
    }

    /** A REST answer {"code":200,"message":"success","data":data}. */
    public static String success(Object data) {
        try {
            return new JSONObject().put("code", 200).put("message", "success").put("data", data).toString();
        } catch (JSONException e) {
            return error(500, e.getMessage());
        }
    }

    /** A REST answer {"code":code,"message":message,"data":null}. */
    public static String error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message == null ? "" : message)
                    .put("data", JSONObject.NULL).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
