/*
 * Part of the backend stand-in: the chat group's routes. station/* (the inbox's notifications),
 * xiaomi/* (fan chat groups and the conversation list, kept in the MIMC stand-in's store
 * com.xiaomi.mimc.MimcStore) and the MIMC REST calls the app makes over HTTP (MyRetrofitMimc, base
 * api.mimc = <api base>mimc/: contact extras, token in the "token" header, JSON body).
 * The seeded fan groups (table chatGroups) are made in MimcStore when the routes are registered;
 * their MIMC topic id is kept in the row's topicId. A video's live chat is an unlimited group made
 * on the first join (table videoChatGroups).
 */
package stub.backend;

import static stub.backend.BackendServer.fail;
import static stub.backend.BackendServer.ok;
import static stub.backend.Store.num;

import com.google.gson.JsonParser;
import com.xiaomi.mimc.MimcStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoutesChat {
    private RoutesChat() {
    }

    /** Account that owns the video live chats (unlimited groups). */
    private static final String SYSTEM_ACCOUNT = "0";

    static void register(BackendServer s) {
        Store db = s.store;
        MimcStore mimc = MimcStore.getInstance();

        for (Map<String, Object> g : db.table("chatGroups")) {
            MimcStore.Topic topic = mimc.createTopic(String.valueOf(num(g, "ownerId")), (String) g.get("topicName"), false);
            Object members = g.get("members");
            if (members instanceof List) {
                for (Object m : (List<?>) members) mimc.joinTopic(topic.topicId, String.valueOf(((Number) m).intValue()));
            }
            g.put("topicId", topic.topicId);
        }

        // station: the signed-in user's notifications; status 1 = not read yet (as the inbox shows it)
        s.route("station/getNotificationsList", req -> BackendServer.page(
                db.where("notifications", r -> num(r, "userId") == req.num("userId", 0)), req));
        s.route("station/getNotificationsNoReadCount", req -> {
            return ok("count", unread(db, req.num("userId", 0)));
        });
        s.route("station/getNotificationsDetail", req -> {
            Map<String, Object> n = notification(db, req);
            if (n == null) return fail("通知不存在");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("content", n.get("content"));
            d.put("userUrl", n.get("userUrl"));
            d.put("realname", n.get("realname"));
            return ok(d);
        });
        s.route("station/addNotificationsReadLog", req -> {
            Map<String, Object> n = notification(db, req);
            if (n == null) return fail("通知不存在");
            n.put("status", 0.0);
            return ok("count", unread(db, req.num("userId", 0)));
        });
        s.route("station/deleteNotifications", req -> {
            Map<String, Object> n = notification(db, req);
            if (n == null) return fail("通知不存在");
            db.table("notifications").remove(n);
            return ok("msg", "删除成功");
        });

        // xiaomi: conversations from the MIMC contact list, with the peers' names and avatars
        s.route("xiaomi/getConversation", req -> {
            String me = String.valueOf(req.num("userId", 0));
            List<Map<String, Object>> list = new ArrayList<>();
            for (MimcStore.Contact c : mimc.contactsOf(me)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", c.id);
                row.put("userType", c.userType);
                row.put("name", c.name);
                row.put("timestamp", String.valueOf(c.timestamp));
                row.put("extra", c.extra);
                if (MimcStore.USER_TYPE_USER.equals(c.userType)) {
                    Map<String, Object> u = user(db, c.id);
                    row.put("nickName", u == null ? c.id : u.get("nickName"));
                    row.put("userUrl", u == null ? "" : u.get("userUrl"));
                } else {
                    Map<String, Object> g = db.first("chatGroups", r -> String.valueOf(r.get("topicId")).equals(c.id));
                    row.put("nickName", c.name);
                    row.put("userUrl", g == null ? "" : g.get("userUrl"));
                }
                if (c.lastMessage != null) {
                    Map<String, Object> last = new LinkedHashMap<>();
                    last.put("fromAccount", c.lastMessage.fromAccount);
                    last.put("toAccount", c.lastMessage.toAccount);
                    last.put("bizType", c.lastMessage.bizType);
                    last.put("payload", c.lastMessage.getPayloadBase64());
                    last.put("msgExtra", c.lastMessage.getMsgExtra());
                    row.put("lastMessage", last);
                }
                list.add(row);
            }
            return ok(list);
        });

        // xiaomi: fan groups of a star (made by its station masters)
        s.route("xiaomi/getStationMasters", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> g : db.where("chatGroups", r -> num(r, "starId") == req.num("starId", 0))) {
                MimcStore.Topic topic = mimc.getTopic(topicId(g));
                if (topic == null) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("topicId", topic.topicId);
                row.put("topicName", topic.topicName);
                list.add(row);
            }
            return BackendServer.page(list, req);
        });
        // a station master (mark 5) of the star may make one group for it
        s.route("xiaomi/canOrNotCreateGroup", req -> {
            String why = whyCannotCreate(db, req.num("userId", 0), req.num("starId", 0));
            Map<String, Object> m = ok(null);
            m.put("canCreate", why == null);
            if (why != null) m.put("msg", why);
            return m;
        });
        s.route("xiaomi/createChatGroupForStation", req -> {
            int userId = req.num("userId", 0);
            int starId = req.num("starId", 0);
            String why = whyCannotCreate(db, userId, starId);
            if (why != null) return fail(why);
            Map<String, Object> star = db.first("stars", r -> num(r, "starId") == starId);
            Map<String, Object> u = user(db, String.valueOf(userId));
            String name = (star != null && star.get("name") != null ? star.get("name") : u.get("nickName")) + "粉丝群";
            MimcStore.Topic topic = mimc.createTopic(String.valueOf(userId), name, false);
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("id", (double) db.nextId("chatGroups", "id"));
            g.put("starId", (double) starId);
            g.put("ownerId", (double) userId);
            g.put("topicName", name);
            g.put("userUrl", u.get("userUrl"));
            g.put("topicId", topic.topicId);
            db.table("chatGroups").add(g);
            Map<String, Object> m = ok(null);
            m.put("msg", "创建成功");
            m.put("topicId", String.valueOf(topic.topicId));
            m.put("topicName", name);
            return m;
        });

        // type 1: the live chat of video contentId; type 2: the fan group topicId
        s.route("xiaomi/joinChatGroup", req -> {
            int userId = req.num("userId", 0);
            if (userId <= 0) return fail("请先登录");
            MimcStore.Topic topic;
            if (req.num("type", 0) == 1) {
                int contentId = req.num("contentId", 0);
                Map<String, Object> video = RoutesTrainees.content(db, contentId);
                if (video == null) return fail("视频不存在");
                Map<String, Object> live = db.first("videoChatGroups", r -> num(r, "contentId") == contentId);
                topic = live == null ? null : mimc.getTopic(topicId(live));
                if (topic == null) {
                    topic = mimc.createTopic(SYSTEM_ACCOUNT, String.valueOf(video.get("title")), true);
                    if (live == null) {
                        live = new LinkedHashMap<>();
                        live.put("contentId", (double) contentId);
                        db.table("videoChatGroups").add(live);
                    }
                    live.put("topicId", topic.topicId);
                }
            } else {
                topic = mimc.getTopic(parseLong(req.str("topicId", "")));
                if (topic == null || topic.unlimited) return fail("群聊不存在");
            }
            mimc.joinTopic(topic.topicId, String.valueOf(userId));
            Map<String, Object> m = ok(null);
            m.put("topicId", String.valueOf(topic.topicId));
            m.put("topicName", topic.topicName);
            return m;
        });
        s.route("xiaomi/updTopicName", req -> {
            long id = parseLong(req.str("topicId", ""));
            MimcStore.Topic topic = mimc.getTopic(id);
            String name = req.str("topicName", "").trim();
            if (topic == null) return fail("群聊不存在");
            if (!topic.ownerAccount.equals(String.valueOf(req.num("userId", 0)))) return fail("只有群主可以修改群名称");
            if (name.isEmpty()) return fail("请输入群名称");
            mimc.renameTopic(id, name);
            for (Map<String, Object> g : db.where("chatGroups", r -> topicId(r) == id)) g.put("topicName", name);
            return ok("topicName", name);
        });
        // the owner dismisses the group
        s.route("xiaomi/quitGroupForStation", req -> {
            long id = parseLong(req.str("topicId", ""));
            MimcStore.Topic topic = mimc.getTopic(id);
            if (topic == null) return fail("群聊不存在");
            if (!topic.ownerAccount.equals(String.valueOf(req.num("userId", 0)))) return fail("只有群主可以解散群聊");
            mimc.dismissTopic(id);
            db.table("chatGroups").removeIf(r -> topicId(r) == id);
            return ok("msg", "群聊已解散");
        });

        // MIMC REST: the extra of the caller's contact entry (the app keeps {"delete":"1"|"0"} there)
        s.route("mimc/contact/p2p/extra/update", req -> rest(mimc.updateP2PContactExtra(
                req.headers.get("token"), req.str("account", null), req.str("extra", null))));
        s.route("mimc/contact/p2t/extra/update", req -> rest(mimc.updateP2TContactExtra(
                req.headers.get("token"), req.str("topicId", null), req.str("extra", null))));
    }

    private static int unread(Store db, int userId) {
        return db.where("notifications", r -> num(r, "userId") == userId && num(r, "status") == 1).size();
    }

    private static Map<String, Object> notification(Store db, BackendServer.Request req) {
        return db.first("notifications", r -> num(r, "id") == req.num("id", 0) && num(r, "userId") == req.num("userId", 0));
    }

    private static Map<String, Object> user(Store db, String account) {
        return db.first("users", r -> String.valueOf(num(r, "userId")).equals(account));
    }

    private static String whyCannotCreate(Store db, int userId, int starId) {
        Map<String, Object> u = user(db, String.valueOf(userId));
        if (u == null) return "请先登录";
        if (num(u, "mark") != 5) return "只有站长可以创建群聊";
        if (db.first("chatGroups", r -> num(r, "ownerId") == userId && num(r, "starId") == starId) != null) {
            return "您已创建过该明星的群聊";
        }
        return null;
    }

    private static long topicId(Map<String, Object> row) {
        Object v = row.get("topicId");
        return v instanceof Number ? ((Number) v).longValue() : -1;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A MIMC REST answer (JSON text from MimcStore) as the reply object. */
    private static Object rest(String json) {
        return new JsonParser().parse(json);
    }
}
