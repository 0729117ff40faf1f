/*
 * Part of the backend stand-in: the orders group's routes: products (list by type, detail, types)
 * and a star's fan-aid ranking (products/getStarAid), the buyer's orders and tickets (order/*)
 * and the address book (login/address_*, login/addAddress). Shops and the merch rows are the shop
 * group's (data-shop.json); follows are the table the follow routes keep.
 */
package stub.backend;

import static stub.backend.BackendServer.fail;
import static stub.backend.BackendServer.ok;
import static stub.backend.Store.num;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoutesOrders {
    private RoutesOrders() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // products: lists by type (1 merch, 2 concerts, 3 fan aids, 4 music meetings) with the
        // selling shop as webmasterInfo; detail (version 0 = current); the types (ticket tiers,
        // gift packs) of a product's version
        s.route("products/getProductsList", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : db.where("products", r -> num(r, "type") == req.num("type", 0))) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                Map<String, Object> w = webmaster(db, p, 0);
                if (w != null) {
                    w.remove("isFollowStar");
                    Map<String, Object> user = db.first("users", u -> num(u, "userId") == num(w, "userId"));
                    w.put("isVip", user != null && Boolean.TRUE.equals(user.get("isVip")));
                    row.put("webmasterInfo", w);
                }
                rows.add(row);
            }
            return BackendServer.page(rows, req);
        });
        s.route("products/getProductDetil", req -> {
            int userId = req.num("userId", 0);
            Map<String, Object> p = RoutesShop.product(db, req.num("productId", 0), req.num("version", 0));
            if (p == null) return fail("商品不存在");
            Map<String, Object> m = ok(p);
            m.put("webmaster", webmaster(db, p, userId));
            Map<String, Object> star = num(p, "starId") > 0 ? db.first("stars", r -> num(r, "id") == num(p, "starId")) : null;
            if (star != null) {
                Map<String, Object> st = new LinkedHashMap<>();
                for (String f : new String[]{"id", "starName", "userId", "picUrl"}) st.put(f, star.get(f));
                st.put("isFollowStar", follows(db, userId, num(star, "id")));
                m.put("star", st);
            }
            Object assist = p.get("assistStar");
            m.put("assistStar", assist == null ? new ArrayList<>() : assist);
            return m;
        });
        s.route("products/getProductItem", req -> {
            Map<String, Object> p = RoutesShop.product(db, req.num("productId", 0), req.num("version", 0));
            if (p == null) return fail("商品不存在");
            return ok(db.where("productItems", r -> num(r, "productId") == num(p, "productId")
                    && num(r, "version") == num(p, "version")));
        });

        // products: a star's fan-aid ranking, richest first (sort = rank)
        s.route("products/getStarAid", req -> {
            List<Map<String, Object>> rows = db.where("starAids", r -> num(r, "starId") == req.num("starId", -1));
            rows.sort(Comparator.comparingDouble((Map<String, Object> r) -> ((Number) r.get("money")).doubleValue()).reversed());
            List<Map<String, Object>> ranked = new ArrayList<>();
            for (Map<String, Object> r : rows) {
                Map<String, Object> copy = new LinkedHashMap<>(r);
                copy.put("sort", ranked.size() + 1);
                ranked.add(copy);
            }
            return BackendServer.page(ranked, req);
        });
        // order: the buyer's (userType 1) or the shop's (userType 0) orders by status (0 = all)
        s.route("order/getOrderList", req -> {
            int userId = req.num("userId", 0), status = req.num("orderstatus", 0);
            String owner = req.num("userType", 1) == 0 ? "shopUserId" : "userId";
            return BackendServer.page(db.where("orders", r -> num(r, owner) == userId
                    && (status == 0 || num(r, "orderstatus") == status)), req);
        });
        s.route("order/getOrderDetil", req -> {
            Map<String, Object> o = db.first("orders", r -> num(r, "id") == req.num("orderId", -1));
            return o == null ? fail("订单不存在") : ok(o);
        });
        s.route("order/confirmReceipt", req -> {
            Map<String, Object> o = db.first("orders", r -> num(r, "id") == req.num("orderId", -1));
            if (o == null) return fail("订单不存在");
            if (num(o, "orderstatus") != 3) return fail("订单未发货");
            o.put("orderstatus", 4);
            return ok(null);
        });
        s.route("order/delOrder", req -> {
            int id = req.num("orderId", -1);
            return db.table("orders").removeIf(r -> num(r, "id") == id) ? ok(null) : fail("订单不存在");
        });
        s.route("order/getLogisticsInfo", req -> {
            List<Map<String, Object>> steps = db.where("logistics", r -> req.str("number", "").equals(r.get("number")));
            return steps.isEmpty() ? fail("暂无物流信息") : ok(steps);
        });
        // tickets: the user's orders of concerts or music meetings (product types 2 and 4);
        // ticketType 0 = the show has not begun, 1 = it has
        s.route("order/getTicketList", req -> {
            int userId = req.num("userId", 0), finished = req.num("ticketType", 0);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            List<Map<String, Object>> tickets = new ArrayList<>();
            for (Map<String, Object> o : db.where("orders", r -> num(r, "userId") == userId)) {
                List<?> bought = (List<?>) o.get("product");
                if (bought == null || bought.isEmpty()) continue;
                Map<String, Object> item = castMap(bought.get(0));
                Map<String, Object> p = db.first("products", r -> num(r, "productId") == num(item, "productId"));
                if (p == null || (num(p, "type") != 2 && num(p, "type") != 4)) continue;
                String start = String.valueOf(item.get("startTime"));
                if ((start.compareTo(now) <= 0 ? 1 : 0) != finished) continue;
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", o.get("id"));
                t.put("ordertype", o.get("ordertype"));
                t.put("orderno", o.get("orderno"));
                t.put("orderstatus", o.get("orderstatus"));
                t.put("productId", item.get("productId"));
                t.put("name", item.get("productname"));
                t.put("standard", item.get("standard"));
                t.put("starName", item.get("starName"));
                t.put("startTime", start);
                t.put("site", item.get("site"));
                tickets.add(t);
            }
            return BackendServer.page(tickets, req);
        });

        // login: a user's shipping addresses
        s.route("login/address_list", req -> ok(db.where("addresses", r -> num(r, "userId") == req.num("userId", 0))));
        s.route("login/getDefaultAddress", req -> {
            Map<String, Object> a = db.first("addresses", r -> num(r, "userId") == req.num("userId", 0) && num(r, "isDefault") == 1);
            return a == null ? fail("无默认地址") : ok(a);
        });
        s.route("login/address_delete", req -> {
            int userId = req.num("userId", 0), id = req.num("id", -1);
            return db.table("addresses").removeIf(r -> num(r, "userId") == userId && num(r, "id") == id)
                    ? ok(null) : fail("地址不存在");
        });
        s.route("login/defaultAddress", req -> {
            int userId = req.num("userId", 0), id = req.num("Id", -1);
            Map<String, Object> a = db.first("addresses", r -> num(r, "userId") == userId && num(r, "id") == id);
            if (a == null) return fail("地址不存在");
            if (req.num("type", 1) == 1) {
                for (Map<String, Object> r : db.where("addresses", r -> num(r, "userId") == userId)) r.put("isDefault", 0);
                a.put("isDefault", 1);
            } else {
                a.put("isDefault", 0);
            }
            return ok(null);
        });
        // Id -1 adds an address, another Id edits that one
        s.route("login/addAddress", req -> {
            int userId = req.num("userId", 0), id = req.num("Id", -1);
            if (userId <= 0) return fail("请先登录");
            Map<String, Object> a;
            if (id == -1) {
                a = new LinkedHashMap<>();
                a.put("id", db.nextId("addresses", "id"));
                a.put("userId", userId);
            } else {
                a = db.first("addresses", r -> num(r, "userId") == userId && num(r, "id") == id);
                if (a == null) return fail("地址不存在");
            }
            for (String field : new String[]{"receiver", "phone", "province", "city", "county", "detailedAddress"}) {
                a.put(field, req.str(field, ""));
            }
            int isDefault = req.num("isDefault", 0);
            if (isDefault == 1) {
                for (Map<String, Object> r : db.where("addresses", r -> num(r, "userId") == userId)) r.put("isDefault", 0);
            }
            a.put("isDefault", isDefault);
            if (id == -1) db.table("addresses").add(a);
            return ok(null);
        });
    }

    /** The product's shop as its webmaster, with whether the user follows it (null: no shop). */
    private static Map<String, Object> webmaster(Store db, Map<String, Object> product, int userId) {
        Map<String, Object> shop = RoutesShop.shopOf(db, product);
        if (shop == null) return null;
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("shopId", shop.get("id"));
        w.put("userId", shop.get("userId"));
        w.put("nickName", shop.get("nickName"));
        w.put("userUrl", shop.get("userUrl"));
        w.put("isFollowStar", follows(db, userId, num(shop, "userId")));
        return w;
    }

    private static boolean follows(Store db, int userId, int starId) {
        return db.first("follows", r -> num(r, "userId") == userId && num(r, "starId") == starId) != null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }
}
