/*
 * Part of the backend stand-in: users and what hangs on them — sign-in by SMS code and by
 * WeChat/Weibo/QQ identity, phone binding, the user's own profile and settings, feedback, follows
 * between users (and of stars/trainees) and a user's homepage. Also the plain stand-ins of the
 * WeChat and Weibo user APIs (reached through api.weixin = <base>weixin/sns/ and
 * api.weibo = <base>weibo/2/).
 *
 * Tables: users (userId, nickName, userUrl, sex, birthDate, synopsis, backgroundUrl, telenumber,
 * isVip, memberExpire, trainneId, mark, isShowFollowStars, isShowGroupChat, wxOpenId, qqOpenId,
 * wbUid), sms_codes (telenumber, type, code, fixed), follows (userId follows starId; starId is a
 * user's id, or a star's/trainee's id), webmaster_applications (userId, status, reason),
 * feedbacks, settings (phoneNum), user_contents (a user's published news/videos), weixin_codes,
 * weixin_tokens, weixin_users, weibo_users.
 */
package stub.backend;

import static stub.backend.BackendServer.fail;
import static stub.backend.BackendServer.ok;
import static stub.backend.Store.num;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class RoutesUsers {
    private RoutesUsers() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The identity field of a sign-in channel: 0 WeChat, 1 QQ, 2 Weibo. */
    private static String channelField(int type) {
        switch (type) {
            case 0: return "wxOpenId";
            case 1: return "qqOpenId";
            case 2: return "wbUid";
            default: return null;
        }
    }

    static Map<String, Object> user(Store db, int userId) {
        return userId <= 0 ? null : db.first("users", r -> num(r, "userId") == userId);
    }

    /** Checks a code sent to telenumber for a purpose (type); a used code is dropped unless fixed. */
    private static boolean checkCode(Store db, String telenumber, int type, String code, boolean use) {
        if (telenumber.isEmpty() || code.isEmpty()) return false;
        List<Map<String, Object>> codes = db.where("sms_codes", r -> telenumber.equals(r.get("telenumber"))
                && (num(r, "type") == type || Boolean.TRUE.equals(r.get("fixed"))));
        for (Map<String, Object> row : codes) {
            if (code.equals(row.get("code"))) {
                if (use && !Boolean.TRUE.equals(row.get("fixed"))) db.table("sms_codes").remove(row);
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> newUser(Store db, String nickName, String userUrl, String telenumber) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userId", (double) db.nextId("users", "userId"));
        u.put("nickName", nickName);
        u.put("userUrl", userUrl);
        u.put("sex", 0.0);
        u.put("birthDate", "");
        u.put("synopsis", "");
        u.put("backgroundUrl", "");
        u.put("telenumber", telenumber);
        u.put("isVip", false);
        u.put("memberExpire", "");
        u.put("trainneId", 0.0);
        u.put("mark", 0.0);
        u.put("isShowFollowStars", 1.0);
        u.put("isShowGroupChat", 1.0);
        db.table("users").add(u);
        return u;
    }

    private static String tail(String s) {
        return s.substring(Math.max(0, s.length() - 4));
    }

    /**
     * A followed star's or trainee's row (those tables are other groups'): a follow names it by
     * its user's id or by its own id. Returns null for a plain user.
     */
    private static Map<String, Object> star(Store db, int id) {
        Map<String, Object> s = db.first("stars", r -> num(r, "userId") == id);
        if (s == null && user(db, id) == null) s = db.first("stars", r -> num(r, "id") == id);
        return s;
    }

    private static Map<String, Object> trainee(Store db, int id) {
        Map<String, Object> t = db.first("trainees", r -> num(r, "userId") == id);
        if (t == null && user(db, id) == null) t = db.first("trainees", r -> num(r, "id") == id);
        return t;
    }

    private static String str(Map<String, Object> row, String... fields) {
        if (row == null) return "";
        for (String f : fields) {
            Object v = row.get(f);
            if (v != null) return v.toString();
        }
        return "";
    }

    private static boolean follows(Store db, int userId, int targetId) {
        return db.first("follows", r -> num(r, "userId") == userId && num(r, "starId") == targetId) != null;
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // ---- sign-in (login/*) and phone binding ----

        // An SMS code for telenumber (type 1 sign-in, 3 bind, others as the app asks), kept here
        // and answered in data as the app compares it before sending it back.
        s.route("login/sendMessage", req -> {
            String tel = req.str("telenumber", "").trim();
            if (!tel.matches("1\\d{10}")) return fail("手机号格式不正确");
            int type = req.num("type", 1);
            db.table("sms_codes").removeIf(r -> tel.equals(r.get("telenumber")) && num(r, "type") == type
                    && !Boolean.TRUE.equals(r.get("fixed")));
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("telenumber", tel);
            row.put("type", (double) type);
            row.put("code", code);
            db.table("sms_codes").add(row);
            return ok(code);
        });

        // Sign-in by phone and code: a new number makes a new account; answers the user id.
        s.route("login/quickLogin", req -> {
            String tel = req.str("telenumber", "").trim();
            if (!checkCode(db, tel, 1, req.str("code", ""), true)) return fail("验证码错误");
            Map<String, Object> u = db.first("users", r -> tel.equals(r.get("telenumber")));
            if (u == null) u = newUser(db, "用户" + tail(tel), "", tel);
            Map<String, Object> reply = ok(num(u, "userId"));
            reply.put("msg", "登录成功");
            return reply;
        });

        // Is a WeChat/QQ/Weibo identity already tied to an account?
        s.route("login/isRegistered", req -> {
            String uid = req.str("uid", "");
            String field = channelField(req.num("type", -1));
            if (uid.isEmpty() || field == null) return fail("授权信息无效");
            return ok("status", db.first("users", r -> uid.equals(r.get(field))) != null);
        });

        // Sign-in by a WeChat/QQ/Weibo identity; an unknown one needs a phone and its bind code,
        // and joins the account of that phone or a new one.
        s.route("login/thirdPartyLogin", req -> {
            String uid = req.str("uid", "");
            String field = channelField(req.num("type", -1));
            if (uid.isEmpty() || field == null) return fail("授权信息无效");
            Map<String, Object> u = db.first("users", r -> uid.equals(r.get(field)));
            if (u == null) {
                String tel = req.str("telenumber", "").trim();
                if (tel.isEmpty()) return fail("请先绑定手机号");
                if (!checkCode(db, tel, 3, req.str("code", ""), true)) return fail("验证码错误");
                u = db.first("users", r -> tel.equals(r.get("telenumber")));
                if (u == null) u = newUser(db, req.str("nickName", "用户" + tail(tel)), req.str("userUrl", ""), tel);
                u.put(field, uid);
            }
            Map<String, Object> reply = ok(num(u, "userId"));
            reply.put("msg", "登录成功");
            return reply;
        });

        // Binds a phone to a signed-in account; with no account yet (sign-in by WeChat/QQ/Weibo)
        // only the code is checked, and thirdPartyLogin takes it.
        s.route("mine/bindingPhoneNum", req -> {
            String tel = req.str("telenumber", "").trim();
            int userId = req.num("userId", 0);
            if (userId == 0) {
                return checkCode(db, tel, 3, req.str("code", ""), false) ? ok(null) : fail("验证码错误");
            }
            Map<String, Object> u = user(db, userId);
            if (u == null) return fail("用户不存在");
            Map<String, Object> other = db.first("users", r -> tel.equals(r.get("telenumber")));
            if (other != null && other != u) return fail("该手机号已绑定其他账号");
            if (!checkCode(db, tel, 3, req.str("code", ""), true)) return fail("验证码错误");
            u.put("telenumber", tel);
            return ok("msg", "绑定成功");
        });

        // ---- WeChat user API stand-in (api.weixin) ----

        // Exchanges a sign-in code that WeChat handed to the app for a token of that openid.
        s.route("weixin/sns/oauth2/access_token", req -> {
            String code = req.str("code", "");
            Map<String, Object> c = db.first("weixin_codes", r -> code.equals(r.get("code")));
            Map<String, Object> m = new LinkedHashMap<>();
            if (code.isEmpty() || c == null) {
                m.put("errcode", 40029);
                m.put("errmsg", "invalid code");
                return m;
            }
            db.table("weixin_codes").remove(c);
            String token = UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("access_token", token);
            t.put("openid", c.get("openid"));
            db.table("weixin_tokens").add(t);
            m.put("access_token", token);
            m.put("expires_in", 7200);
            m.put("openid", c.get("openid"));
            m.put("scope", "snsapi_userinfo");
            return m;
        });

        s.route("weixin/sns/userinfo", req -> {
            String token = req.str("access_token", "");
            String openid = req.str("openid", "");
            Map<String, Object> m = new LinkedHashMap<>();
            if (db.first("weixin_tokens", r -> token.equals(r.get("access_token")) && openid.equals(r.get("openid"))) == null) {
                m.put("errcode", 40001);
                m.put("errmsg", "invalid credential, access_token is invalid or not latest");
                return m;
            }
            Map<String, Object> w = db.first("weixin_users", r -> openid.equals(r.get("openid")));
            if (w == null) {
                m.put("errcode", 46004);
                m.put("errmsg", "invalid openid");
                return m;
            }
            return w;
        });

        // ---- Weibo user API stand-in (api.weibo): the account of the uid the Weibo SDK signed in;
        // one seen for the first time gets its account here, named after the uid ----
        s.route("weibo/2/users/show.json", req -> {
            String token = req.str("access_token", "");
            String uid = req.str("uid", "");
            if (token.isEmpty() || uid.isEmpty()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("error", "invalid_access_token");
                m.put("error_code", 21332);
                return m;
            }
            Map<String, Object> w = db.first("weibo_users", r -> uid.equals(r.get("idstr")));
            if (w == null) {
                w = new LinkedHashMap<>();
                w.put("idstr", uid);
                w.put("name", "微博用户" + tail(uid));
                w.put("avatar_hd", "");
                db.table("weibo_users").add(w);
            }
            return w;
        });

        // ---- the signed-in user's own record (mine/*) ----

        s.route("mine/getUserInfo", req -> {
            Map<String, Object> u = user(db, req.num("userId", 0));
            if (u == null) return fail("用户不存在");
            int id = num(u, "userId");
            Map<String, Object> d = new LinkedHashMap<>(u);
            d.remove("wxOpenId");
            d.remove("qqOpenId");
            d.remove("wbUid");
            d.put("followedCount", db.where("follows", r -> num(r, "starId") == id).size());
            d.put("attentionCount", db.where("follows", r -> num(r, "userId") == id).size());
            return ok(d);
        });

        // One path for several edits: only the fields a call sends change. An empty backgroundUrl
        // means no new picture (the profile screen sends "" unless one was uploaded).
        s.route("mine/updateUserInfo", req -> {
            Map<String, Object> u = user(db, req.num("userId", 0));
            if (u == null) return fail("用户不存在");
            if (req.params.containsKey("nickName") && req.str("nickName", "").trim().isEmpty()) return fail("昵称不能为空");
            for (String f : new String[]{"userUrl", "nickName", "synopsis", "birthDate", "backgroundUrl"}) {
                if (req.params.containsKey(f) && !(f.equals("backgroundUrl") && req.str(f, "").isEmpty())) u.put(f, req.str(f, ""));
            }
            for (String f : new String[]{"sex", "isShowGroupChat", "isShowFollowStars"}) {
                if (req.params.containsKey(f)) u.put(f, (double) req.num(f, 0));
            }
            return ok("msg", "修改成功");
        });

        // Webmaster application state: -1 none yet, else its status (0 pending, 1 passed, 2
        // denied) with the reason in msg.
        s.route("mine/getApplicationResult", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            Map<String, Object> a = db.first("webmaster_applications", r -> num(r, "userId") == userId);
            Map<String, Object> reply = ok(null);
            reply.put("status", a == null ? -1 : num(a, "status"));
            if (a != null) reply.put("msg", str(a, "reason"));
            return reply;
        });

        // A webmaster gives up the role: back to an ordinary user (status 4 = written off).
        s.route("mine/logoutWebMaster", req -> {
            Map<String, Object> u = user(db, req.num("userId", 0));
            if (u == null) return fail("用户不存在");
            if (num(u, "mark") != 5) return fail("您还不是站长");
            u.put("mark", 0.0);
            int userId = num(u, "userId");
            db.table("webmaster_applications").removeIf(r -> num(r, "userId") == userId);
            Map<String, Object> reply = ok(null);
            reply.put("msg", "注销成功");
            reply.put("status", 4);
            return reply;
        });

        // ---- feedback ----

        s.route("feedBack/addFeedBack", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("请先登录");
            String content = req.str("content", "").trim();
            if (content.isEmpty()) return fail("请输入反馈内容");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", (double) db.nextId("feedbacks", "id"));
            f.put("userId", (double) userId);
            f.put("content", content);
            db.table("feedbacks").add(f);
            return ok("msg", "提交成功");
        });

        s.route("feedBack/getPhoneNum", req -> {
            Map<String, Object> st = db.first("settings", r -> r.containsKey("phoneNum"));
            if (st == null) return fail("暂无客服电话");
            return ok("phoneNum", st.get("phoneNum"));
        });

        // ---- follows (table follows: userId follows starId; products/addFollowStar and
        // delFollowStar, which FanDetail also uses to follow a user, are in RoutesTrainees) ----

        // Whom a user follows: users (isStar 0), stars (1), trainees (2).
        s.route("fan/getMyAttention", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : db.where("follows", r -> num(r, "userId") == userId)) {
                int id = num(f, "starId");
                Map<String, Object> m = new LinkedHashMap<>();
                Map<String, Object> st = star(db, id);
                Map<String, Object> tr = st == null ? trainee(db, id) : null;
                Map<String, Object> u = user(db, id);
                if (st != null || tr != null) {
                    Map<String, Object> x = st != null ? st : tr;
                    m.put("id", num(x, "id"));
                    m.put("userId", num(x, "userId"));
                    m.put("userName", str(x, "starName", "name", "nickName"));
                    m.put("userUrl", str(x, "picUrl", "userUrl", "headUrl"));
                    m.put("synopsis", str(x, "summary", "synopsis", "company"));
                    m.put("isStar", st != null ? 1 : 2);
                } else if (u != null) {
                    m.put("id", id);
                    m.put("userId", id);
                    m.put("userName", str(u, "nickName"));
                    m.put("userUrl", str(u, "userUrl"));
                    m.put("synopsis", str(u, "synopsis"));
                    m.put("isStar", 0);
                } else {
                    continue;
                }
                rows.add(m);
            }
            return BackendServer.page(rows, req);
        });

        // The users who follow a user.
        s.route("fan/getUserFan", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : db.where("follows", r -> num(r, "starId") == userId)) {
                Map<String, Object> u = user(db, num(f, "userId"));
                if (u == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userId", num(u, "userId"));
                m.put("userName", str(u, "nickName"));
                m.put("userUrl", str(u, "userUrl"));
                m.put("synopsis", str(u, "synopsis"));
                rows.add(m);
            }
            return BackendServer.page(rows, req);
        });

        // The stars a user follows, optionally by part of the name.
        s.route("fan/getFollowStars", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            String name = req.str("starName", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : db.where("follows", r -> num(r, "userId") == userId)) {
                int id = num(f, "starId");
                Map<String, Object> st = star(db, id);
                if (st == null) continue;
                String starName = str(st, "starName", "name");
                if (!name.isEmpty() && !starName.contains(name)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("starId", num(st, "id"));
                m.put("starName", starName);
                m.put("picUrl", str(st, "picUrl", "userUrl", "headUrl"));
                m.put("summary", str(st, "summary", "synopsis"));
                rows.add(m);
            }
            return BackendServer.page(rows, req);
        });

        // ---- a user's homepage (userHomepage/*) ----

        s.route("userHomepage/getUserInfoHomePage", req -> {
            Map<String, Object> u = user(db, req.num("userId", 0));
            if (u == null) return fail("用户不存在");
            int id = num(u, "userId");
            int current = req.num("currentUserId", 0);
            List<Map<String, Object>> stars = new ArrayList<>();
            for (Map<String, Object> f : db.where("follows", r -> num(r, "userId") == id)) {
                Map<String, Object> st = star(db, num(f, "starId"));
                if (st == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("starId", num(st, "id"));
                m.put("starName", str(st, "starName", "name"));
                m.put("picUrl", str(st, "picUrl", "userUrl", "headUrl"));
                stars.add(m);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("userName", str(u, "nickName"));
            d.put("userUrl", str(u, "userUrl"));
            d.put("synopsis", str(u, "synopsis"));
            d.put("backgroundUrl", str(u, "backgroundUrl"));
            d.put("isFollowUser", current != 0 && follows(db, current, id));
            d.put("isShowFollowStars", num(u, "isShowFollowStars"));
            d.put("isShowGroupChat", num(u, "isShowGroupChat"));
            d.put("mark", num(u, "mark"));
            d.put("starCount", stars.size());
            d.put("followStars", stars);
            return ok(d);
        });

        // What a user published, by contentType (1 news, 2 video), newest first.
        s.route("userHomepage/getUserHomePageNews", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            int type = req.num("contentType", 1);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : db.where("user_contents", r -> num(r, "userId") == userId && num(r, "contentType") == type)) {
                rows.add(0, c);
            }
            return BackendServer.page(rows, req);
        });
    }
}
