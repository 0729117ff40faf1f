/*
 * Part of the backend stand-in: the wallet group's routes (wallet balance and account log, coins
 * and buying coins, withdrawing cash; the seller's goods and fan aids, shipping the shop's orders;
 * applying to become a webmaster; certification as artist, trainee or company). Buying coins only
 * books an unpaid order: paying is the pay routes' work, and they never report "paid".
 * Tables: users (balance, hitCoin), accountLogs, withdraws, withdrawSettings, shops, products,
 * productItems, gifts, orders, stars, webmaster_applications, certifications, invitationTemplates,
 * sms_codes (written by login/sendMessage).
 */
package stub.backend;

import static stub.backend.BackendServer.fail;
import static stub.backend.BackendServer.ok;
import static stub.backend.RoutesUsers.user;
import static stub.backend.Store.num;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RoutesWallet {
    private RoutesWallet() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double dbl(Map<String, Object> row, String field) {
        Object v = row.get(field);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(BackendServer.Request req, String name) {
        try {
            return Double.parseDouble(req.str(name, ""));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Rows newest first by a whole-number id field. */
    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String idField) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort((a, b) -> num(b, idField) - num(a, idField));
        return out;
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // mine/getUserBalance: the wallet's cash balance, at the top level of the reply.
        s.route("mine/getUserBalance", req -> {
            Map<String, Object> user = user(db, req.num("userId", 0));
            if (user == null) return fail("用户不存在");
            return ok("balance", dbl(user, "balance"));
        });

        // account/getHitCoin: the user's coins.
        s.route("account/getHitCoin", req -> {
            Map<String, Object> user = user(db, req.num("userId", 0));
            if (user == null) return fail("用户不存在");
            return ok("hitCoin", num(user, "hitCoin"));
        });

        // account/getAccountLogForApi: the user's settled account log of one type (3 cash, 4 coins)
        // and direction (isIncome 1 in, 0 out), newest first, paged.
        s.route("account/getAccountLogForApi", req -> {
            int userId = req.num("userId", 0);
            int type = req.num("type", 0);
            int isIncome = req.num("isIncome", 0);
            return BackendServer.page(newestFirst(db.where("accountLogs", r -> num(r, "userId") == userId
                    && num(r, "type") == type && num(r, "isIncome") == isIncome
                    && num(r, "status") == 1), "accountLogId"), req);
        });

        // account/buildAccountLogForBuyHitCoin: books an unpaid coin order (ten coins a yuan) and
        // answers its id for the checkout counter; the coins come only when it is paid.
        s.route("account/buildAccountLogForBuyHitCoin", req -> {
            int userId = req.num("userId", 0);
            int money = req.num("money", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            if (money <= 0) return fail("请选择榜币数量");
            int id = db.nextId("accountLogs", "accountLogId");
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("accountLogId", id);
            log.put("accountLogNum", "HC" + System.currentTimeMillis() + id);
            log.put("userId", userId);
            log.put("type", 4);
            log.put("isIncome", 1);
            log.put("money", (double) money);
            log.put("hitCoinType", 1);
            log.put("hitCoinCount", money * 10);
            log.put("remark", "购买榜币");
            log.put("addTime", now());
            log.put("status", 0);
            db.table("accountLogs").add(log);
            Map<String, Object> m = ok(null);
            m.put("msg", "订单已生成");
            m.put("orderId", id);
            return m;
        });

        // withdraw/getWithdrawInfo: balance and the fee rate (percent) as strings.
        s.route("withdraw/getWithdrawInfo", req -> {
            Map<String, Object> user = user(db, req.num("userId", 0));
            if (user == null) return fail("用户不存在");
            Map<String, Object> m = ok(null);
            m.put("userBalance", money(dbl(user, "balance")));
            m.put("commission", commission(db));
            return m;
        });

        // withdraw/getFinalMoney: the fee on an amount and what is paid out.
        s.route("withdraw/getFinalMoney", req -> {
            double total = dbl(req, "totalMoney");
            if (!(total > 0)) return fail("金额不正确");
            double fee = fee(db, total);
            Map<String, Object> m = ok(null);
            m.put("actualMoney", money(total - fee));
            m.put("handlingFee", money(fee));
            return m;
        });

        // withdraw/addWithdraw: totalMoney is the payout getFinalMoney quoted (the app writes it
        // into the amount field); the amount it was quoted for (payout and fee) leaves the balance
        // and a request under review is filed.
        s.route("withdraw/addWithdraw", req -> {
            int userId = req.num("userId", 0);
            Map<String, Object> user = user(db, userId);
            if (user == null) return fail("用户不存在");
            double payout = dbl(req, "totalMoney");
            if (!(payout >= 10)) return fail("每次提现金额不得少于10元");
            double total = Math.round(payout * 10000 / (100 - rate(db))) / 100.0;
            double fee = Math.round((total - payout) * 100) / 100.0;
            double balance = dbl(user, "balance");
            if (total > balance) return fail("余额不足");
            for (String f : new String[]{"bankCard", "bank", "name", "phoneNum"}) {
                if (req.str(f, "").isEmpty()) return fail("银行卡信息不完整");
            }
            user.put("balance", Math.round((balance - total) * 100) / 100.0);
            int id = db.nextId("withdraws", "withdrawId");
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("withdrawId", id);
            w.put("userId", userId);
            w.put("totalMoney", total);
            w.put("actualMoney", payout);
            w.put("handlingFee", fee);
            w.put("bank", req.str("bank", ""));
            w.put("bankCard", req.str("bankCard", ""));
            w.put("name", req.str("name", ""));
            w.put("phoneNum", req.str("phoneNum", ""));
            w.put("status", 0);
            w.put("addTime", now());
            db.table("withdraws").add(w);
            int logId = db.nextId("accountLogs", "accountLogId");
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("accountLogId", logId);
            log.put("accountLogNum", "WD" + System.currentTimeMillis() + logId);
            log.put("userId", userId);
            log.put("type", 3);
            log.put("isIncome", 0);
            log.put("money", total);
            log.put("hitCoinType", 0);
            log.put("hitCoinCount", 0);
            log.put("remark", "提现");
            log.put("addTime", w.get("addTime"));
            log.put("status", 1);
            db.table("accountLogs").add(log);
            return ok("msg", "提现申请已提交");
        });

        // withdraw/getAPPWithdrawList: the user's withdrawals, newest first, paged.
        s.route("withdraw/getAPPWithdrawList", req -> {
            int userId = req.num("userId", 0);
            return BackendServer.page(newestFirst(db.where("withdraws", r -> num(r, "userId") == userId),
                    "withdrawId"), req);
        });

        registerSeller(s);
    }

    /** Seller goods (mine/*), seller orders' shipping, webmaster applications, certification. */
    static void registerSeller(BackendServer s) {
        Store db = s.store;
        Gson gson = new Gson();

        // mine/getMyProductsList: the goods (type 1) or fan aids (type 3) of the user's shop.
        s.route("mine/getMyProductsList", req -> {
            Map<String, Object> shop = shopOf(db, req.num("userId", 0));
            if (shop == null) return fail("您还没有店铺");
            int shopId = num(shop, "id");
            int type = req.num("type", 1);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(db.where("products", r -> num(r, "shopId") == shopId
                    && num(r, "type") == type), "productId")) {
                Map<String, Object> m = new LinkedHashMap<>(p);
                m.put("id", p.get("productId"));
                rows.add(m);
            }
            return BackendServer.page(rows, req);
        });

        // mine/delProducts: deletes the listed goods (ids joined by commas) of the user's own shop.
        s.route("mine/delProducts", req -> {
            Map<String, Object> shop = shopOf(db, req.num("userId", 0));
            if (shop == null) return fail("您还没有店铺");
            int shopId = num(shop, "id");
            List<Integer> ids = new ArrayList<>();
            for (String id : req.str("ids", "").split(",")) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    return fail("参数错误");
                }
            }
            for (int id : ids) {
                if (db.first("products", r -> num(r, "productId") == id && num(r, "shopId") == shopId) == null) {
                    return fail("商品不存在");
                }
            }
            db.table("products").removeIf(r -> num(r, "shopId") == shopId && ids.contains(num(r, "productId")));
            db.table("productItems").removeIf(r -> ids.contains(num(r, "productId")));
            return ok("msg", "删除成功");
        });

        // mine/addProduct: a new item (type 1 goods, 3 fan aid) in the user's shop, with its
        // categories (detail: dictName, price, count or gift picture) as the product's items.
        s.route("mine/addProduct", req -> {
            Map<String, Object> shop = shopOf(db, req.num("userId", 0));
            if (shop == null) return fail("您还没有店铺");
            String name = req.str("name", "");
            if (name.isEmpty() || req.str("picUrl", "").isEmpty()) return fail("商品信息不完整");
            List<Map<String, Object>> detail;
            try {
                detail = gson.fromJson(req.str("detail", "[]"),
                        new TypeToken<List<Map<String, Object>>>() {}.getType());
            } catch (RuntimeException e) {
                return fail("商品分类格式错误");
            }
            if (detail == null || detail.isEmpty()) return fail("请设置商品分类");
            int id = Math.max(db.nextId("products", "productId"), db.nextId("productItems", "productId"));
            double low = Double.MAX_VALUE, high = 0;
            for (Map<String, Object> d : detail) {
                double price = dbl(d, "price");
                low = Math.min(low, price);
                high = Math.max(high, price);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", db.nextId("productItems", "id"));
                item.put("productId", id);
                item.put("version", 1);
                item.put("dictName", d.get("dictName"));
                item.put("price", price);
                item.put("imgeUrl", d.get("imgeUrl") != null ? d.get("imgeUrl") : req.str("picUrl", ""));
                item.put("count", d.get("count") != null ? num(d, "count") : 0);
                db.table("productItems").add(item);
            }
            double price = dbl(req, "productPrice");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("productId", id);
            p.put("version", 1);
            p.put("type", req.num("type", 1));
            p.put("shopId", num(shop, "id"));
            p.put("starId", 0);
            p.put("name", name);
            p.put("picUrl", req.str("picUrl", ""));
            p.put("productPrice", price > 0 ? price : low);
            p.put("bigPrice", price > 0 ? price : high);
            p.put("weight", Double.isNaN(dbl(req, "weight")) ? 0 : dbl(req, "weight"));
            p.put("orders", 0);
            p.put("introduction", req.str("productIntroduction", ""));
            p.put("content", req.str("contentImges", ""));
            p.put("addTime", now());
            p.put("saleStartTime", req.str("saleStartTime", ""));
            p.put("saleEndTime", req.str("saleEndTime", ""));
            if (req.num("type", 1) == 3) {
                p.put("aidTotal", price);
                p.put("aidStatus", 1);
                p.put("percentage", 0.0);
            }
            db.table("products").add(p);
            return ok("msg", "添加成功");
        });

        // mine/getGiftList: the gifts a fan aid can offer.
        s.route("mine/getGiftList", req -> ok(db.table("gifts")));

        // order/sendProduct: the shop ships a paid order (status 2 to 3) with its waybill.
        s.route("order/sendProduct", req -> {
            Map<String, Object> o = db.first("orders", r -> num(r, "id") == req.num("orderId", -1));
            if (o == null) return fail("订单不存在");
            if (num(o, "orderstatus") != 2) return fail("订单不是待发货状态");
            String code = req.str("delivercode", ""), company = req.str("delivername", "");
            if (code.isEmpty() || company.isEmpty()) return fail("请填写物流信息");
            o.put("orderstatus", 3);
            o.put("delivercode", code);
            o.put("delivername", company);
            return ok("msg", "发货成功");
        });

        // mine/getStarList: stars to pick from, paged.
        s.route("mine/getStarList", req -> BackendServer.page(db.table("stars"), req));

        // mine/webmasterapplication: an application (pending review) to run a star's shop.
        s.route("mine/webmasterapplication", req -> {
            int userId = req.num("userId", 0);
            Map<String, Object> u = user(db, userId);
            if (u == null) return fail("用户不存在");
            int starId = req.num("starId", 0);
            if (db.first("stars", r -> num(r, "id") == starId) == null) return fail("明星不存在");
            String[] fields = {"realName", "IdCartNum", "facadePhoto", "backPhoto", "portrait", "phoneNum"};
            for (String f : fields) {
                if (req.str(f, "").isEmpty()) return fail("申请资料不完整");
            }
            Map<String, Object> old = db.first("webmaster_applications", r -> num(r, "userId") == userId);
            if (old != null && num(old, "status") == 0) return fail("您的申请正在审核中");
            if (old != null && num(old, "status") == 1) return fail("您已经是站长");
            db.table("webmaster_applications").removeIf(r -> num(r, "userId") == userId);
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("userId", userId);
            a.put("starId", starId);
            for (String f : fields) a.put(f, req.str(f, ""));
            a.put("status", 0);
            a.put("reason", "");
            a.put("addTime", now());
            db.table("webmaster_applications").add(a);
            return ok("msg", "提交成功，请等待审核");
        });

        // authenticationAudit/applicationResult: whether the user may apply (none under review).
        s.route("authenticationAudit/applicationResult", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            boolean pending = db.first("certifications", r -> num(r, "userId") == userId
                    && num(r, "status") == 0) != null;
            Map<String, Object> m = ok(null);
            m.put("allowApplication", !pending);
            if (pending) m.put("msg", "您的认证申请正在审核中");
            return m;
        });

        // authenticationAudit/getInvitationTemplet: the certification letter template of a type.
        s.route("authenticationAudit/getInvitationTemplet", req -> {
            Map<String, Object> t = db.first("invitationTemplates", r -> num(r, "type") == req.num("type", 0));
            if (t == null) return fail("暂无模板");
            return ok("imgeUrl", t.get("imgeUrl"));
        });

        // authenticationAudit/addApplicationAut: a certification (1 artist, 2 trainee, 3 company)
        // for review; the contact phone's SMS code (login/sendMessage type 2) must match.
        s.route("authenticationAudit/addApplicationAut", req -> {
            int userId = req.num("userId", 0);
            if (user(db, userId) == null) return fail("用户不存在");
            int type = req.num("type", 0);
            if (type < 1 || type > 3) return fail("认证类型错误");
            if (db.first("certifications", r -> num(r, "userId") == userId && num(r, "status") == 0) != null) {
                return fail("您的认证申请正在审核中");
            }
            String phone = req.str("contactPhoneNum", ""), code = req.str("verificationCode", "");
            if (code.isEmpty() || db.first("sms_codes", r -> phone.equals(r.get("telenumber"))
                    && num(r, "type") == 2 && code.equals(r.get("code"))) == null) {
                return fail("验证码错误");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", db.nextId("certifications", "id"));
            c.putAll(req.params);
            c.put("userId", userId);
            c.put("type", type);
            c.put("status", 0);
            c.put("addTime", now());
            db.table("certifications").add(c);
            Map<String, Object> m = ok(null);
            m.put("msg", "提交成功，请等待审核");
            m.put("applicationResult", true);
            return m;
        });
    }

    static Map<String, Object> shopOf(Store db, int userId) {
        return userId == 0 ? null : db.first("shops", r -> num(r, "userId") == userId);
    }

    static String commission(Store db) {
        Map<String, Object> row = db.first("withdrawSettings", r -> true);
        return row == null ? "0" : String.valueOf(row.get("commission"));
    }

    static double fee(Store db, double total) {
        return Math.round(total * rate(db)) / 100.0;
    }

    /** The fee rate in percent. */
    static double rate(Store db) {
        try {
            return Double.parseDouble(commission(db));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
