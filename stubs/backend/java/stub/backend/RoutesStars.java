/*
 * Part of the backend stand-in: headlines and video likes (news/*), stars and their fans (fan/*),
 * star topics, and VIP plans (memberType/*, account/buildAccountLogForPayVip). Tables: stars (id =
 * starId = the star's user id, so a follow of the star in table follows names that id),
 * starCheckIns, starDonations, memberTypes; contents are the news table (starType 0 = a star's).
 */
package stub.backend;

import static stub.backend.BackendServer.fail;
import static stub.backend.BackendServer.ok;
import static stub.backend.RoutesUsers.user;
import static stub.backend.Store.num;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RoutesStars {
    private RoutesStars() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // news: the headlines and video likes (content lists and details are RoutesTrainees')
        s.route("news/getTopLine", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : db.where("news", r -> num(r, "isTopLine") == 1)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("contentId", num(r, "contentId"));
                m.put("title", r.get("title"));
                rows.add(m);
            }
            return ok(rows);
        });
        s.route("news/addVideoLikes", req -> {
            Map<String, Object> n = news(db, req.num("contentId", -1));
            if (n == null) return fail("视频不存在");
            n.put("likes", num(n, "likes") + 1);
            return ok("likes", num(n, "likes"));
        });
        s.route("news/getVideoLikes", req -> {
            Map<String, Object> n = news(db, req.num("contentId", -1));
            if (n == null) return fail("视频不存在");
            return ok("likes", num(n, "likes"));
        });

        // fan: stars not followed, the coin ranking of stars, a star's page, info, check-in,
        // coins given and the fans ranked by coins (followed stars are RoutesUsers', a star's
        // news RoutesTrainees')
        s.route("fan/getNoAidStar", req -> {
            int userId = req.num("userId", 0);
            String name = req.str("starName", "");
            return BackendServer.page(db.where("stars", st -> !follows(db, userId, num(st, "starId"))
                    && String.valueOf(st.get("starName")).contains(name)), req);
        });
        s.route("fan/getStarTopNum", req -> {
            List<Map<String, Object>> ranked = new ArrayList<>();
            List<Map<String, Object>> stars = new ArrayList<>(db.table("stars"));
            stars.sort((a, b) -> num(b, "gotCoins") - num(a, "gotCoins"));
            for (Map<String, Object> st : stars) {
                Map<String, Object> m = new LinkedHashMap<>(st);
                m.put("sort", ranked.size() + 1);
                ranked.add(m);
            }
            return BackendServer.page(ranked, req);
        });
        s.route("fan/getStar", req -> {
            int userId = req.num("userId", 0);
            Map<String, Object> st = star(db, req.num("starId", -1));
            if (st == null) return fail("明星不存在");
            int starId = num(st, "starId");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", starId);
            m.put("starName", st.get("starName"));
            m.put("picUrl", st.get("picUrl"));
            m.put("backgroundUrl", st.get("backgroundUrl"));
            m.put("fanCount", db.where("follows", r -> num(r, "starId") == starId).size());
            m.put("isFollowStar", follows(db, userId, starId));
            List<Map<String, Object>> fansRank = new ArrayList<>();
            for (Map<String, Object> fan : fanRanking(db, starId, userId)) {
                if (fansRank.size() == 3) break;
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("userUrl", fan.get("userUrl"));
                fansRank.add(f);
            }
            m.put("fansRank", fansRank);
            m.put("isCheckIn", checkedInToday(db, userId, starId));
            return ok(m);
        });
        s.route("fan/getStarInfo", req -> {
            Map<String, Object> st = star(db, req.num("id", -1));
            return st == null ? fail("明星不存在") : ok(st);
        });
        s.route("fan/checkIn", req -> {
            int userId = req.num("userId", 0), starId = req.num("starId", -1);
            if (user(db, userId) == null) return fail("请先登录");
            if (star(db, starId) == null) return fail("明星不存在");
            if (checkedInToday(db, userId, starId)) return fail("今天已签到");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("userId", userId);
            c.put("starId", starId);
            c.put("day", today());
            db.table("starCheckIns").add(c);
            return ok(null);
        });
        s.route("fan/takeCoinsToStar", req -> {
            int userId = req.num("userId", 0), starId = req.num("starId", -1), coins = req.num("coinCount", 0);
            Map<String, Object> user = user(db, userId);
            Map<String, Object> st = star(db, starId);
            if (user == null) return fail("请先登录");
            if (st == null) return fail("明星不存在");
            if (coins <= 0) return fail("请输入赠送数量");
            if (num(user, "hitCoin") < coins) return fail("榜币不足");
            user.put("hitCoin", num(user, "hitCoin") - coins);
            st.put("gotCoins", num(st, "gotCoins") + coins);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", db.nextId("starDonations", "id"));
            d.put("userId", userId);
            d.put("starId", starId);
            d.put("coinCount", coins);
            db.table("starDonations").add(d);
            return ok("msg", "赠送成功");
        });
        s.route("fan/fansCoinsRank", req -> {
            Map<String, Object> st = star(db, req.num("starId", -1));
            if (st == null) return fail("明星不存在");
            return BackendServer.page(fanRanking(db, num(st, "starId"), req.num("userId", 0)), req);
        });

        // topics of a star (type 1) or trainee (type 2), newest (order 1) or most liked first,
        // as the media tab's topic rows (author, the asking user's like)
        s.route("topics/getStarOrtrinneTopics", req -> {
            int type = req.num("type", 1), id = req.num("id", -1);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : db.table("topics")) {
                Object related = t.get("starOrTrinne");
                if (!(related instanceof List)) continue;
                for (Object o : (List<?>) related) {
                    @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) o;
                    if (num(r, "starOrTrinneId") == id && num(r, "source") == type) {
                        rows.add(t);
                        break;
                    }
                }
            }
            if (req.num("order", 1) == 1) {
                rows.sort((a, b) -> String.valueOf(b.get("posttime")).compareTo(String.valueOf(a.get("posttime"))));
            } else {
                rows.sort((a, b) -> num(b, "count") - num(a, "count"));
            }
            return BackendServer.page(RoutesMedia.topicRows(db, rows, req.num("userId", 0)), req);
        });

        // memberType: VIP plans; buying one books an unpaid order for the checkout counter
        s.route("memberType/getMemberTypeListForApi", req -> BackendServer.page(db.table("memberTypes"), req));
        s.route("account/buildAccountLogForPayVip", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            Map<String, Object> type = db.first("memberTypes", r -> num(r, "id") == req.num("memberTypeId", -1));
            if (type == null) return fail("请选择会员类型");
            int id = db.nextId("accountLogs", "accountLogId");
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("accountLogId", id);
            log.put("accountLogNum", "VIP" + System.currentTimeMillis() + id);
            log.put("userId", userId);
            log.put("type", 2);
            log.put("isIncome", 0);
            log.put("money", (double) num(type, "price"));
            log.put("memberTypeId", num(type, "id"));
            log.put("remark", "开通会员：" + type.get("memberTypeName"));
            log.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            log.put("status", 0);
            db.table("accountLogs").add(log);
            Map<String, Object> m = ok(null);
            m.put("msg", "订单已生成");
            m.put("orderId", id);
            return m;
        });
    }

    private static Map<String, Object> news(Store db, int contentId) {
        return RoutesTrainees.content(db, contentId); // a fan's own videos are liked too
    }

    private static Map<String, Object> star(Store db, int starId) {
        return db.first("stars", r -> num(r, "starId") == starId);
    }

    private static boolean follows(Store db, int userId, int starId) {
        return db.first("follows", r -> num(r, "userId") == userId && num(r, "starId") == starId) != null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static boolean checkedInToday(Store db, int userId, int starId) {
        String day = today();
        return db.first("starCheckIns", r -> num(r, "userId") == userId && num(r, "starId") == starId
                && day.equals(r.get("day"))) != null;
    }

    /** A star's fans by the coins they gave, most first, each with its rank (sort). */
    private static List<Map<String, Object>> fanRanking(Store db, int starId, int viewerId) {
        Map<Integer, Integer> coins = new LinkedHashMap<>();
        for (Map<String, Object> d : db.where("starDonations", r -> num(r, "starId") == starId)) {
            coins.merge(num(d, "userId"), num(d, "coinCount"), Integer::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : coins.entrySet()) {
            Map<String, Object> u = user(db, e.getKey());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", e.getKey());
            m.put("nickName", u == null ? "" : u.get("nickName"));
            m.put("userUrl", u == null ? "" : u.get("userUrl"));
            m.put("coinsCount", e.getValue());
            m.put("isFollow", follows(db, viewerId, e.getKey()));
            m.put("isVip", u != null && Boolean.TRUE.equals(u.get("isVip")));
            rows.add(m);
        }
        rows.sort((a, b) -> num(b, "coinsCount") - num(a, "coinsCount"));
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("sort", i + 1);
        return rows;
    }
}
