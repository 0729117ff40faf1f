/*
 * Part of the backend stand-in: the media side — topics (list, detail, post, delete), likes of news (source 0), topics (1) and comments (2), comments on news
 * (commentType 1) and topics (2) with their replies, the trainees a user may tag in a topic, and
 * the app's search over products, stars and news.
 *
 * Tables: topics (id, userId, content, pictures, posttime, type, starOrTrinne[name,
 * starOrTrinneId, source 1 star / 2 trainee], count of likes), likeRecords (sourceId, userId, source), comments
 * (id, contentId, commentType, parentId 0 = first level, userId, replyUserId, content, dateTime);
 * it reads users, stars, trainees, follows, news and products of the other groups.
 */
package stub.backend;

import static stub.backend.BackendServer.fail;
import static stub.backend.BackendServer.ok;
import static stub.backend.RoutesUsers.user;
import static stub.backend.Store.num;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoutesMedia {
    private RoutesMedia() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // ---- topics ----

        // type 0: every topic, seen by userId; 1: userId's own topics; 2: userId's topics seen by
        // currentUserId. order 3 = most liked first, else newest first.
        s.route("topics/getTopicsList", req -> {
            int userId = req.num("userId", 0), type = req.num("type", 0);
            int viewer = type == 2 ? req.num("currentUserId", 0) : userId;
            List<Map<String, Object>> rows = db.where("topics", r -> type == 0 || num(r, "userId") == userId);
            return BackendServer.page(topicRows(db, sorted(db, rows, req.num("order", 1)), viewer), req);
        });
        s.route("topics/getTopicsDetil", req -> {
            Map<String, Object> t = db.first("topics", r -> num(r, "id") == req.num("topicsId", 0));
            return t == null ? fail("话题不存在") : ok(topicRow(db, t, req.num("userId", 0)));
        });
        // starId is a comma-joined list of star (type 1) or trainee (type 2) ids; pictures are
        // joined by "€".
        s.route("topics/addTopics", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("请先登录");
            String content = req.str("content", "");
            if (content.isEmpty()) return fail("请输入话题内容");
            int type = req.num("type", 0);
            List<Map<String, Object>> tags = new ArrayList<>();
            for (String part : req.str("starId", "").split(",")) {
                if (part.trim().isEmpty()) continue;
                int id;
                try {
                    id = Integer.parseInt(part.trim());
                } catch (NumberFormatException e) {
                    return fail("关联对象有误");
                }
                Map<String, Object> st = type == 2 ? trainee(db, id) : star(db, id);
                if (st == null) return fail(type == 2 ? "练习生不存在" : "明星不存在");
                Map<String, Object> tag = new LinkedHashMap<>();
                tag.put("name", str(st, "starName", "name"));
                tag.put("starOrTrinneId", id);
                tag.put("source", type == 2 ? 2 : 1);
                tags.add(tag);
            }
            List<String> pictures = new ArrayList<>();
            for (String p : req.str("pictures", "").split("€")) if (!p.isEmpty()) pictures.add(p);
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", (double) db.nextId("topics", "id"));
            t.put("userId", (double) userId);
            t.put("content", content);
            t.put("pictures", pictures);
            t.put("posttime", now());
            t.put("type", (double) type);
            t.put("count", 0.0);
            t.put("starOrTrinne", tags);
            db.table("topics").add(t);
            return ok(null);
        });
        s.route("topics/delTopic", req -> {
            int id = req.num("Id", 0);
            Map<String, Object> t = db.first("topics", r -> num(r, "id") == id);
            if (t == null) return fail("话题不存在");
            db.table("topics").remove(t);
            db.table("likeRecords").removeIf(r -> num(r, "source") == 1 && num(r, "sourceId") == id);
            return ok(null);
        });

        // ---- likes ----

        s.route("likeRecord/addLikeRecord", req -> {
            int sourceId = req.num("sourceId", 0), userId = req.num("userId", 0), source = req.num("source", -1);
            if (user(db, userId) == null) return fail("请先登录");
            Map<String, Object> target = likeTarget(db, sourceId, source);
            if (target == null) return fail("点赞对象不存在");
            if (liked(db, sourceId, userId, source)) return fail("已经点过赞了");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("sourceId", (double) sourceId);
            r.put("userId", (double) userId);
            r.put("source", (double) source);
            db.table("likeRecords").add(r);
            bump(target, source, 1);
            return ok("count", likeCount(db, sourceId, source));
        });
        s.route("likeRecord/delLikeRecord", req -> {
            int sourceId = req.num("sourceId", 0), userId = req.num("userId", 0), source = req.num("source", -1);
            Map<String, Object> target = likeTarget(db, sourceId, source);
            if (target == null) return fail("点赞对象不存在");
            if (!db.table("likeRecords").removeIf(r -> num(r, "sourceId") == sourceId
                    && num(r, "userId") == userId && num(r, "source") == source)) {
                return fail("尚未点赞");
            }
            bump(target, source, -1);
            return ok("count", likeCount(db, sourceId, source));
        });

        // ---- comments ----

        s.route("comment/getFirstComments", req -> {
            int contentId = req.num("contentId", 0), type = req.num("commentType", 0), viewer = req.num("userId", 0);
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> found = db.where("comments", r -> num(r, "parentId") == 0
                    && num(r, "contentId") == contentId && num(r, "commentType") == type);
            found.sort(Comparator.comparing((Map<String, Object> r) -> num(r, "id")).reversed());
            for (Map<String, Object> c : found) {
                Map<String, Object> row = commentRow(db, c, viewer);
                row.put("secondCommentCount", db.where("comments", r -> num(r, "parentId") == num(c, "id")).size());
                rows.add(row);
            }
            return BackendServer.page(rows, req);
        });
        s.route("comment/addFirstComment", req -> {
            int userId = req.num("userId", 0), contentId = req.num("contentId", 0), type = req.num("commentType", 0);
            if (user(db, userId) == null) return fail("请先登录");
            String content = req.str("content", "");
            if (content.isEmpty()) return fail("请输入评论内容");
            Map<String, Object> target = type == 1 ? news(db, contentId)
                    : type == 2 ? db.first("topics", r -> num(r, "id") == contentId) : null;
            if (target == null) return fail("评论对象不存在");
            Map<String, Object> c = comment(db, contentId, type, 0, userId, 0, content);
            if (type == 1) target.put("count", num(target, "count") + 1);
            return ok("id", num(c, "id"));
        });
        s.route("comment/getSecondComments", req -> {
            int parentId = req.num("parentId", 0), viewer = req.num("userId", 0);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : db.where("comments", r -> num(r, "parentId") == parentId)) {
                Map<String, Object> row = commentRow(db, c, viewer);
                Map<String, Object> other = user(db, num(c, "replyUserId"));
                row.put("replyUserId", num(c, "replyUserId"));
                row.put("otherNickName", other == null ? "" : other.get("nickName"));
                rows.add(row);
            }
            return BackendServer.page(rows, req);
        });
        s.route("comment/addSecondComment", req -> {
            int userId = req.num("userId", 0), parentId = req.num("parentId", 0);
            if (user(db, userId) == null) return fail("请先登录");
            String content = req.str("content", "");
            if (content.isEmpty()) return fail("请输入评论内容");
            Map<String, Object> parent = db.first("comments", r -> num(r, "id") == parentId && num(r, "parentId") == 0);
            if (parent == null) return fail("评论不存在");
            Map<String, Object> c = comment(db, 0, num(parent, "commentType"), parentId, userId,
                    req.num("replyUserId", 0), content);
            Map<String, Object> m = ok(null);
            m.put("id", num(c, "id"));
            m.put("count", db.where("comments", r -> num(r, "parentId") == parentId).size());
            return m;
        });

        // ---- stars and trainees to tag in a topic ----

        // type 1: the trainees the user follows; 2: the others; by name.
        s.route("trainne/getAidTrainne", req -> {
            int userId = req.num("userId", 0), type = req.num("type", 1);
            String name = req.str("trainneName", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : db.table("trainees")) {
                boolean followed = db.first("follows", r -> num(r, "userId") == userId
                        && (num(r, "starId") == num(t, "id") || num(r, "starId") == num(t, "userId"))) != null;
                if (followed != (type == 1)) continue;
                if (!name.isEmpty() && !str(t, "name").contains(name)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", num(t, "id"));
                m.put("name", str(t, "name"));
                m.put("userUrl", str(t, "userUrl"));
                rows.add(m);
            }
            return BackendServer.page(rows, req);
        });

        // ---- search: type 0 products, 1 stars, 2 news ----

        s.route("appSearcch/search", req -> {
            String key = req.str("keyWords", "");
            int type = req.num("type", -1);
            List<Map<String, Object>> rows = new ArrayList<>();
            if (type == 0) {
                for (Map<String, Object> p : db.table("products")) {
                    if (!str(p, "name").contains(key)) continue;
                    Map<String, Object> m = new LinkedHashMap<>(p);
                    m.put("type", num(p, "type"));
                    rows.add(m);
                }
            } else if (type == 1) {
                for (Map<String, Object> st : db.table("stars")) {
                    if (!str(st, "starName", "name").contains(key)) continue;
                    Map<String, Object> m = new LinkedHashMap<>(st);
                    m.put("id", num(st, "starId"));
                    m.put("starName", str(st, "starName", "name"));
                    rows.add(m);
                }
            } else if (type == 2) {
                for (Map<String, Object> n : db.table("news")) {
                    if (!str(n, "title").contains(key) && !str(n, "summary").contains(key)) continue;
                    rows.add(new LinkedHashMap<>(n));
                }
            } else {
                return fail("搜索类型有误");
            }
            return ok(rows);
        });
    }

    private static List<Map<String, Object>> tags(Map<String, Object> topic) {
        Object v = topic.get("starOrTrinne");
        List<Map<String, Object>> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = (Map<String, Object>) o;
                    out.add(m);
                }
            }
        }
        return out;
    }

    private static List<Map<String, Object>> sorted(Store db, List<Map<String, Object>> rows, int order) {
        if (order == 3) {
            rows.sort(Comparator.comparing((Map<String, Object> r) -> likeCount(db, num(r, "id"), 1)).reversed()
                    .thenComparing(r -> str(r, "posttime"), Comparator.reverseOrder()));
        } else {
            rows.sort(Comparator.comparing((Map<String, Object> r) -> str(r, "posttime")).reversed());
        }
        return rows;
    }

    static List<Map<String, Object>> topicRows(Store db, List<Map<String, Object>> topics, int viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : topics) out.add(topicRow(db, t, viewer));
        return out;
    }

    /** A topic as the app reads it: its author's name, avatar, VIP and role, the viewer's like. */
    private static Map<String, Object> topicRow(Store db, Map<String, Object> t, int viewer) {
        Map<String, Object> row = new LinkedHashMap<>(t);
        Map<String, Object> u = user(db, num(t, "userId"));
        row.put("userName", u == null ? "" : u.get("nickName"));
        row.put("userUrl", u == null ? "" : u.get("userUrl"));
        row.put("isVip", u != null && Boolean.TRUE.equals(u.get("isVip")));
        row.put("mark", u == null ? 0 : num(u, "mark"));
        row.put("isLike", liked(db, num(t, "id"), viewer, 1));
        row.put("count", likeCount(db, num(t, "id"), 1));
        return row;
    }

    private static Map<String, Object> commentRow(Store db, Map<String, Object> c, int viewer) {
        Map<String, Object> row = new LinkedHashMap<>();
        Map<String, Object> u = user(db, num(c, "userId"));
        row.put("id", num(c, "id"));
        row.put("content", c.get("content"));
        row.put("dateTime", c.get("dateTime"));
        row.put("userId", num(c, "userId"));
        row.put("myNickName", u == null ? "" : u.get("nickName"));
        row.put("userUrl", u == null ? "" : u.get("userUrl"));
        row.put("isLike", liked(db, num(c, "id"), viewer, 2));
        row.put("count", likeCount(db, num(c, "id"), 2));
        return row;
    }

    private static Map<String, Object> comment(Store db, int contentId, int type, int parentId, int userId,
                                               int replyUserId, String content) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", (double) db.nextId("comments", "id"));
        c.put("contentId", (double) contentId);
        c.put("commentType", (double) type);
        c.put("parentId", (double) parentId);
        c.put("userId", (double) userId);
        c.put("replyUserId", (double) replyUserId);
        c.put("content", content);
        c.put("dateTime", now());
        db.table("comments").add(c);
        return c;
    }

    /** What a like points at: news (source 0), a topic (1) or a comment (2). */
    private static Map<String, Object> likeTarget(Store db, int id, int source) {
        switch (source) {
            case 0:
                return news(db, id);
            case 1:
                return db.first("topics", r -> num(r, "id") == id);
            case 2:
                return db.first("comments", r -> num(r, "id") == id);
            default:
                return null;
        }
    }

    /** A copy of a news row with whether the user liked it (news/getCommoncontentDetil). */
    static Map<String, Object> withLike(Store db, Map<String, Object> news, int userId) {
        Map<String, Object> row = new LinkedHashMap<>(news);
        row.put("isLike", liked(db, num(news, "contentId"), userId, 0));
        return row;
    }

    private static boolean liked(Store db, int sourceId, int userId, int source) {
        return userId > 0 && db.first("likeRecords", r -> num(r, "sourceId") == sourceId
                && num(r, "userId") == userId && num(r, "source") == source) != null;
    }

    /** News (likes) and topics (count) keep their like count in the row; comments count records. */
    private static void bump(Map<String, Object> target, int source, int by) {
        String field = source == 0 ? "likes" : source == 1 ? "count" : null;
        if (field != null) target.put(field, Math.max(0, num(target, field) + by));
    }

    private static int likeCount(Store db, int sourceId, int source) {
        if (source == 0 || source == 1) {
            Map<String, Object> row = likeTarget(db, sourceId, source);
            return row == null ? 0 : num(row, source == 0 ? "likes" : "count");
        }
        return db.where("likeRecords", r -> num(r, "sourceId") == sourceId && num(r, "source") == source).size();
    }

    private static Map<String, Object> news(Store db, int contentId) {
        return db.first("news", r -> num(r, "contentId") == contentId);
    }

    private static Map<String, Object> star(Store db, int id) {
        Map<String, Object> s = db.first("stars", r -> num(r, "starId") == id);
        return s != null ? s : db.first("stars", r -> num(r, "id") == id);
    }

    private static Map<String, Object> trainee(Store db, int id) {
        return db.first("trainees", r -> num(r, "id") == id);
    }

    private static String str(Map<String, Object> row, String... fields) {
        for (String f : fields) {
            Object v = row.get(f);
            if (v != null) return String.valueOf(v);
        }
        return "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
