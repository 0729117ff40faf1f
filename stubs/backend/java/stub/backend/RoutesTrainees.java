/*
 * Part of the backend stand-in: trainees (list and leaderboard, detail, gifts of coins and their
 * fan ranking, applications to join), training areas (branches and their videos), the content
 * lists and details the M tab and trainee pages read, and picture/video upload (table uploads,
 * served under /files/), and following (table follows: userId follows starId). Coin balances are
 * the users' hitCoin (RoutesWallet).
 */
package stub.backend;

import static stub.backend.BackendServer.fail;
import static stub.backend.BackendServer.ok;
import static stub.backend.RoutesUsers.user;
import static stub.backend.Store.num;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoutesTrainees {
    private RoutesTrainees() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // news: content of a section (sectionName), newest first by the seed's order; a detail
        // counts a read and says whether the user may watch it (free, or the user is VIP; else
        // the message the app shows in its dialog).
        s.route("news/getCommoncontentList", req -> BackendServer.page(
                db.where("news", r -> num(r, "sectionName") == req.num("sectionName", -1)), req));
        s.route("news/getCommoncontentDetil", req -> {
            Map<String, Object> n = content(db, req.num("contentId", 0));
            if (n == null) return fail("内容不存在");
            n.put("hits", num(n, "hits") + 1);
            Map<String, Object> m = ok(RoutesMedia.withLike(db, n, req.num("userId", 0)));
            boolean show = num(n, "isShowForVip") == 0 || isVip(db, req.num("userId", 0));
            m.put("isShow", show);
            if (!show) m.put("msg", "您需要开通会员才能观看");
            return m;
        });

        // fan/getStarNews: a star's (type 0) or trainee's (type 1) content; contentType 0 = all
        s.route("fan/getStarNews", req -> {
            int id = req.num("starId", 0), type = req.num("type", 0), contentType = req.num("contentType", 0);
            return BackendServer.page(db.where("news", r -> num(r, "starId") == id && num(r, "starType") == type
                    && (contentType == 0 || num(r, "contentType") == contentType)), req);
        });

        // trainne: the list (all or one branch) ranked by fans, one trainee's detail
        s.route("trainne/getAppTrainneList", req -> {
            int branchId = req.num("branchId", 0), userId = req.num("userId", 0);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : ranked(db)) {
                if (branchId != 0 && num(t, "branchId") != branchId) continue;
                Map<String, Object> row = new LinkedHashMap<>(t);
                row.put("fanCount", fanCount(db, t));
                row.put("isFollowTrainne", follows(db, userId, num(t, "userId")));
                rows.add(row);
            }
            return BackendServer.page(rows, req);
        });
        s.route("trainne/getTrainneInfo", req -> {
            Map<String, Object> t = db.first("trainees", r -> num(r, "id") == req.num("trainneId", 0));
            if (t == null) return fail("练习生不存在");
            Map<String, Object> info = new LinkedHashMap<>(t);
            info.put("fanCount", fanCount(db, t));
            info.put("isFollowTrainne", follows(db, req.num("userId", 0), num(t, "userId")));
            List<Map<String, Object>> fans = new ArrayList<>();
            for (Map<String, Object> f : donors(db, num(t, "id"))) {
                if (fans.size() == 5) break;
                Map<String, Object> fan = new LinkedHashMap<>();
                fan.put("userUrl", f.get("userUrl"));
                fans.add(fan);
            }
            info.put("fansRank", fans);
            return ok(info);
        });

        // trainne/takeCoinsToTrainee: moves coins from the user's balance to the trainee
        s.route("trainne/takeCoinsToTrainee", req -> {
            int coins = req.num("coinCount", 0);
            Map<String, Object> u = user(db, req.num("userId", 0));
            Map<String, Object> t = db.first("trainees", r -> num(r, "id") == req.num("traineeId", 0));
            if (u == null) return fail("请先登录");
            if (t == null) return fail("练习生不存在");
            if (coins <= 0) return fail("请选择打赏数量");
            if (num(u, "hitCoin") < coins) return fail("金币不足");
            u.put("hitCoin", num(u, "hitCoin") - coins);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", db.nextId("traineeDonations", "id"));
            d.put("userId", num(u, "userId"));
            d.put("traineeId", num(t, "id"));
            d.put("coinCount", coins);
            db.table("traineeDonations").add(d);
            return ok("msg", "打赏成功");
        });

        // trainne/traineeFansCoinsRank: the trainee's fans by coins given
        s.route("trainne/traineeFansCoinsRank", req -> {
            if (db.first("trainees", r -> num(r, "id") == req.num("traineeId", 0)) == null) return fail("练习生不存在");
            List<Map<String, Object>> rows = donors(db, req.num("traineeId", 0));
            for (Map<String, Object> row : rows) row.put("isFollow", follows(db, req.num("userId", 0), num(row, "userId")));
            return BackendServer.page(rows, req);
        });

        // trainne/addTrainne: an application to become a trainee, kept for review
        s.route("trainne/addTrainne", req -> {
            if (user(db, req.num("userId", 0)) == null) return fail("请先登录");
            Map<String, Object> a = new LinkedHashMap<>(req.params);
            a.put("id", db.nextId("trainneApplications", "id"));
            a.put("userId", req.num("userId", 0));
            a.put("status", 0);
            db.table("trainneApplications").add(a);
            return ok("msg", "提交成功，请等待审核");
        });

        // branch: training areas, one area's detail, its promotional (type 0) or class (type 1) videos
        s.route("branch/getBranchList", req -> BackendServer.page(db.table("branches"), req));
        s.route("branch/getBranchInfo", req -> {
            Map<String, Object> b = db.first("branches", r -> num(r, "id") == req.num("branchId", 0));
            return b == null ? fail("选区不存在") : ok(b);
        });
        s.route("branch/getBranchNews", req -> BackendServer.page(db.where("news", r -> r.containsKey("branchId")
                && num(r, "branchId") == req.num("branchId", 0) && num(r, "branchType") == req.num("type", 0)), req));

        // products/addFollowStar, delFollowStar: the user follows (unfollows) a user, a star or a
        // trainee (starId: a user's id, or a star's/trainee's id), table follows
        s.route("products/addFollowStar", req -> {
            int userId = req.num("userId", 0), starId = req.num("starId", 0);
            if (user(db, userId) == null) return fail("请先登录");
            if (user(db, starId) == null && db.first("stars", r -> num(r, "id") == starId || num(r, "starId") == starId) == null
                    && db.first("trainees", r -> num(r, "id") == starId) == null) return fail("关注对象不存在");
            if (starId == userId) return fail("不能关注自己");
            if (follows(db, userId, starId)) return fail("已关注");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userId", userId);
            f.put("starId", starId);
            db.table("follows").add(f);
            return ok("msg", "关注成功");
        });
        s.route("products/delFollowStar", req -> {
            int userId = req.num("userId", 0), starId = req.num("starId", 0);
            boolean removed = db.table("follows").removeIf(r -> num(r, "userId") == userId && num(r, "starId") == starId);
            return removed ? ok("msg", "已取消关注") : fail("尚未关注");
        });

        // mine/uploadPicture: stores the multipart part "file" and answers the URL it is served at
        s.route("mine/uploadPicture", req -> {
            byte[] bytes = req.files.get("file");
            if (bytes == null || bytes.length == 0) return fail("没有收到文件");
            Map<String, Object> up = new LinkedHashMap<>();
            int id = db.nextId("uploads", "id");
            String name = req.str("file", "file").replaceAll("[^A-Za-z0-9._-]", "_");
            up.put("id", id);
            up.put("name", name);
            up.put("bytes", bytes);
            db.table("uploads").add(up);
            Map<String, Object> m = ok("msg", "上传成功");
            m.put("imgeUrl", "@files/" + id + "/" + name);
            m.put("allImgeUrl", "@files/" + id + "/" + name);
            return m;
        });
    }

    /** A content by id: the news table's, or a user's own (user_contents, a fan's homepage). */
    static Map<String, Object> content(Store db, int contentId) {
        Map<String, Object> n = db.first("news", r -> num(r, "contentId") == contentId);
        return n != null ? n : db.first("user_contents", r -> num(r, "contentId") == contentId);
    }

    private static boolean isVip(Store db, int userId) {
        Map<String, Object> u = user(db, userId);
        return u != null && Boolean.TRUE.equals(u.get("isVip"));
    }

    private static boolean follows(Store db, int userId, int starId) {
        return db.first("follows", r -> num(r, "userId") == userId && num(r, "starId") == starId) != null;
    }

    private static int fanCount(Store db, Map<String, Object> trainee) {
        return db.where("follows", r -> num(r, "starId") == num(trainee, "userId")).size();
    }

    /** All trainees, most fans first, each with its place (sort). */
    private static List<Map<String, Object>> ranked(Store db) {
        List<Map<String, Object>> list = new ArrayList<>(db.table("trainees"));
        list.sort(Comparator.comparingInt((Map<String, Object> t) -> -fanCount(db, t)).thenComparingInt(t -> num(t, "id")));
        for (int i = 0; i < list.size(); i++) list.get(i).put("sort", i + 1);
        return list;
    }

    /** The users who gave the trainee coins, most coins first, with their totals and places. */
    private static List<Map<String, Object>> donors(Store db, int traineeId) {
        Map<Integer, Integer> totals = new LinkedHashMap<>();
        for (Map<String, Object> d : db.where("traineeDonations", r -> num(r, "traineeId") == traineeId))
            totals.merge(num(d, "userId"), num(d, "coinCount"), Integer::sum);
        List<Map<String, Object>> rows = new ArrayList<>();
        totals.forEach((userId, coins) -> {
            Map<String, Object> u = user(db, userId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", userId);
            row.put("nickName", u == null ? "" : u.get("nickName"));
            row.put("userUrl", u == null ? "" : u.get("userUrl"));
            row.put("isVip", u != null && Boolean.TRUE.equals(u.get("isVip")));
            row.put("coinsCount", coins);
            rows.add(row);
        });
        rows.sort(Comparator.comparingInt(r -> -num(r, "coinsCount")));
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("sort", i + 1);
        return rows;
    }
}
