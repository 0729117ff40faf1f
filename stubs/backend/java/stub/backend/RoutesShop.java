/*
 * Part of the backend stand-in: the shop group's routes (cart, order confirmation and payment; the
 * product list, detail and types are RoutesOrders'). Merch products, their types (productItems),
 * shops, cart items and pay methods come from data-shop.json; orders made here go into the
 * orders table in the shape RoutesOrders reads (the bought lines under "product").
 * Payment never succeeds here: order/pay (and account/payForAccount for VIP and coin orders) only
 * hands back the request data for the pay SDK and leaves the order unpaid.
 */
package stub.backend;

import static stub.backend.BackendServer.fail;
import static stub.backend.BackendServer.ok;
import static stub.backend.Store.num;

import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RoutesShop {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DecimalFormat MONEY = new DecimalFormat("0.00");

    private RoutesShop() {
    }

    static double dbl(Map<String, Object> row, String field) {
        Object v = row.get(field);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    static String str(Map<String, Object> row, String field) {
        Object v = row.get(field);
        return v == null ? "" : v.toString();
    }

    /** Ids sent comma-joined ("3,7,12"); parts that are not numbers are left out. */
    static List<Integer> ids(String joined) {
        List<Integer> out = new ArrayList<>();
        for (String part : joined.split(",")) {
            try {
                out.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /** Whether a product's sale has ended (an empty end time never ends). */
    static boolean saleEnded(Map<String, Object> product) {
        String end = str(product, "saleEndTime");
        return !end.isEmpty() && LocalDateTime.parse(end, TIME).isBefore(LocalDateTime.now());
    }

    /** One line of an order being made: the product, its type (item) and the count. */
    private static final class Line {
        Map<String, Object> product;
        Map<String, Object> item;
        int count;
        Map<String, Object> cartRow;
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // cart: one row per user, product and type; counts add up
        s.route("products/addToShoppingCart", req -> {
            int userId = req.num("userId", 0);
            int count = req.num("count", 0);
            if (userId <= 0) return fail("请先登录");
            if (count <= 0) return fail("请确定数量");
            Map<String, Object> p = product(db, req.num("productId", 0), req.num("version", 0));
            if (p == null) return fail("商品不存在");
            if (saleEnded(p)) return fail("商品已停售");
            String standard = req.str("standard", "");
            Map<String, Object> item = db.first("productItems", r -> num(r, "productId") == num(p, "productId")
                    && num(r, "version") == num(p, "version") && standard.equals(str(r, "dictName")));
            if (item == null) return fail("请选择分类");
            Map<String, Object> row = db.first("cartItems", r -> num(r, "userId") == userId
                    && num(r, "itemId") == num(item, "id"));
            int inCart = row == null ? 0 : num(row, "count");
            if (num(item, "count") < inCart + count) return fail("库存不足");
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("id", db.nextId("cartItems", "id"));
                row.put("userId", userId);
                row.put("productId", p.get("productId"));
                row.put("version", p.get("version"));
                row.put("itemId", item.get("id"));
                row.put("standard", standard);
                db.table("cartItems").add(row);
            }
            row.put("count", inCart + count);
            Map<String, Object> m = ok(null);
            m.put("msg", "已加入购物车");
            m.put("shopCardCount", db.where("cartItems", r -> num(r, "userId") == userId).size());
            return m;
        });

        s.route("products/getShopCart", req -> {
            return ok("shopCardCount", db.where("cartItems", r -> num(r, "userId") == req.num("userId", 0)).size());
        });

        s.route("products/getCartItem", req -> {
            Map<Integer, Map<String, Object>> byShop = new LinkedHashMap<>();
            for (Map<String, Object> c : db.where("cartItems", r -> num(r, "userId") == req.num("userId", 0))) {
                Map<String, Object> p = product(db, num(c, "productId"), num(c, "version"));
                Map<String, Object> item = db.first("productItems", r -> num(r, "id") == num(c, "itemId"));
                if (p == null || item == null) continue;
                Map<String, Object> shop = shopOf(db, p);
                Map<String, Object> group = byShop.computeIfAbsent(num(p, "shopId"), k -> {
                    Map<String, Object> g = new LinkedHashMap<>();
                    Map<String, Object> sh = new LinkedHashMap<>();
                    sh.put("id", k);
                    sh.put("shopName", shop == null ? "" : shop.get("shopName"));
                    sh.put("userUrl", shop == null ? "" : shop.get("userUrl"));
                    g.put("shop", sh);
                    g.put("product", new ArrayList<Map<String, Object>>());
                    return g;
                });
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("id", c.get("id"));
                line.put("picUrl", p.get("picUrl"));
                line.put("name", p.get("name"));
                line.put("count", c.get("count"));
                line.put("price", item.get("price"));
                line.put("standard", c.get("standard"));
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> lines = (List<Map<String, Object>>) group.get("product");
                lines.add(line);
            }
            return ok(new ArrayList<>(byShop.values()));
        });

        s.route("products/delCartItem", req -> {
            List<Integer> ids = ids(req.str("ids", ""));
            boolean removed = db.table("cartItems").removeIf(r -> ids.contains(num(r, "id")));
            if (!removed) return fail("商品不存在");
            return ok("msg", "删除成功");
        });

        s.route("products/checkIsExpired", req -> {
            List<Integer> ids = ids(req.str("ids", ""));
            if (ids.isEmpty()) return fail("请选择商品");
            for (int id : ids) {
                Map<String, Object> c = db.first("cartItems", r -> num(r, "id") == id);
                if (c == null || !cartRowValid(db, c)) return fail("购物车中有商品已失效，请刷新购物车");
            }
            return ok(null);
        });

        s.route("products/refreshShopCart", req -> {
            int userId = req.num("userId", 0);
            if (userId <= 0) return fail("请先登录");
            db.table("cartItems").removeIf(r -> num(r, "userId") == userId && !cartRowValid(db, r));
            return ok("msg", "已移除失效商品");
        });

        // order confirmation: source 0 buys one product type (ids = productId, id = type id),
        // source 1 buys cart rows (ids = cart ids); one order per shop
        s.route("order/generateOrderPage", req -> {
            List<Line> lines = new ArrayList<>();
            String error = lines(db, req, lines);
            if (error != null) return fail(error);
            List<Map<String, Object>> data = new ArrayList<>();
            int totalCount = 0;
            double totalMoney = 0;
            for (Map.Entry<Integer, List<Line>> e : byShop(lines).entrySet()) {
                Map<String, Object> shop = db.first("shops", r -> num(r, "id") == e.getKey());
                int count = 0;
                double money = 0;
                List<Map<String, Object>> products = new ArrayList<>();
                for (Line l : e.getValue()) {
                    Map<String, Object> pm = new LinkedHashMap<>();
                    pm.put("picUrl", l.product.get("picUrl"));
                    pm.put("name", l.product.get("name"));
                    pm.put("count", l.count);
                    pm.put("price", l.item.get("price"));
                    products.add(pm);
                    count += l.count;
                    money += dbl(l.item, "price") * l.count;
                }
                double postage = shop == null ? 0 : dbl(shop, "postage");
                Map<String, Object> sm = new LinkedHashMap<>();
                sm.put("id", e.getKey());
                sm.put("shopName", shop == null ? "" : shop.get("shopName"));
                sm.put("userUrl", shop == null ? "" : shop.get("userUrl"));
                sm.put("postage", MONEY.format(postage));
                sm.put("shopTotalCount", count);
                sm.put("shopTotalMoney", MONEY.format(money));
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("shop", sm);
                page.put("product", products);
                data.add(page);
                totalCount += count;
                totalMoney += money + postage;
            }
            Map<String, Object> m = ok(data);
            m.put("totalCount", totalCount);
            m.put("totalMoney", MONEY.format(totalMoney));
            return m;
        });

        // freight from what OrderService.getFreight sends (ids, version, source, count, addressId):
        // the postage of each shop of the products (source 0) or cart rows (source 1) in ids
        s.route("order/getFreight", req -> {
            Map<String, Object> address = db.first("addresses", r -> num(r, "id") == req.num("addressId", 0));
            if (address == null) return fail("收货地址不存在");
            Set<Integer> shopIds = new LinkedHashSet<>();
            for (int id : ids(req.str("ids", ""))) {
                Map<String, Object> p;
                if (req.num("source", 0) == 1) {
                    Map<String, Object> c = db.first("cartItems", r -> num(r, "id") == id);
                    p = c == null ? null : product(db, num(c, "productId"), num(c, "version"));
                } else {
                    p = product(db, id, req.num("version", 0));
                }
                if (p == null) return fail("商品不存在");
                shopIds.add(num(p, "shopId"));
            }
            if (shopIds.isEmpty()) return fail("请选择商品");
            List<Map<String, Object>> fare = new ArrayList<>();
            for (Integer shopId : shopIds) {
                Map<String, Object> shop = db.first("shops", r -> num(r, "id") == shopId);
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("shopId", shopId);
                f.put("postage", shop == null ? 0.0 : dbl(shop, "postage"));
                fare.add(f);
            }
            return ok("fare", fare);
        });

        s.route("order/generateOrder", req -> {
            int userId = req.num("userId", 0);
            if (userId <= 0) return fail("请先登录");
            int addressId = req.num("addressId", 0);
            Map<String, Object> address = db.first("addresses", r -> num(r, "id") == addressId
                    && num(r, "userId") == userId);
            if (addressId > 0 && address == null) return fail("收货地址不存在");
            List<Line> lines = new ArrayList<>();
            String error = lines(db, req, lines);
            if (error != null) return fail(error);
            int source = req.num("source", 0);
            String now = LocalDateTime.now().format(TIME);
            List<String> orderNums = new ArrayList<>();
            int firstId = 0;
            for (Map.Entry<Integer, List<Line>> e : byShop(lines).entrySet()) {
                Map<String, Object> shop = db.first("shops", r -> num(r, "id") == e.getKey());
                int orderId = db.nextId("orders", "id");
                if (firstId == 0) firstId = orderId;
                String orderno = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                        + String.format("%06d", orderId);
                int count = 0;
                double money = 0;
                List<Map<String, Object>> bought = new ArrayList<>();
                for (Line l : e.getValue()) {
                    Map<String, Object> star = db.first("stars", r -> num(r, "id") == num(l.product, "starId"));
                    Map<String, Object> op = new LinkedHashMap<>();
                    op.put("orderId", orderId);
                    op.put("orderno", orderno);
                    op.put("productId", l.product.get("productId"));
                    op.put("version", l.product.get("version"));
                    op.put("itemId", l.item.get("id"));
                    op.put("productname", l.product.get("name"));
                    op.put("picUrl", l.product.get("picUrl"));
                    op.put("standard", l.item.get("dictName"));
                    op.put("buyprice", l.item.get("price"));
                    op.put("count", l.count);
                    op.put("startTime", str(l.product, "startTime"));
                    op.put("site", str(l.product, "site"));
                    op.put("starName", star == null ? "" : str(star, "starName"));
                    bought.add(op);
                    l.item.put("count", num(l.item, "count") - l.count);
                    l.product.put("orders", num(l.product, "orders") + l.count);
                    if (l.cartRow != null) db.table("cartItems").remove(l.cartRow);
                    count += l.count;
                    money += dbl(l.item, "price") * l.count;
                }
                double postage = shop == null ? 0 : dbl(shop, "postage");
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", orderId);
                o.put("orderno", orderno);
                o.put("userId", userId);
                o.put("shopId", e.getKey());
                o.put("shopUserId", shop == null ? 0 : shop.get("userId"));
                o.put("shopName", shop == null ? "" : shop.get("shopName"));
                o.put("userUrl", shop == null ? "" : shop.get("userUrl"));
                o.put("orderstatus", 1);
                o.put("ordertype", source == 1 ? 2 : req.num("type", 0));
                o.put("totalCount", count);
                o.put("postage", postage);
                o.put("totalMoney", money + postage);
                o.put("totalprice", MONEY.format(money)); // the goods only: the app adds the postage
                o.put("addressId", addressId);
                o.put("receivername", address == null ? "" : address.get("receiver"));
                o.put("receiverphone", address == null ? "" : address.get("phone"));
                o.put("receiverProvince", address == null ? "" : address.get("province"));
                o.put("receiverCity", address == null ? "" : address.get("city"));
                o.put("receiverCounty", address == null ? "" : address.get("county"));
                o.put("receiverAddress", address == null ? "" : address.get("detailedAddress"));
                o.put("addtime", now);
                o.put("payTime", "");
                o.put("payMethodId", 0);
                o.put("delivername", "");
                o.put("delivercode", "");
                o.put("product", bought);
                db.table("orders").add(o);
                orderNums.add(orderno);
            }
            Map<String, Object> m = ok(null);
            m.put("msg", "订单已生成");
            m.put("orderId", firstId);
            m.put("orderNums", orderNums);
            return m;
        });

        // payment methods of a platform (4 = Android app)
        s.route("setting/getPayMethods", req -> BackendServer.page(
                db.where("payMethods", r -> num(r, "platformType") == req.num("platformType", 4)), req));

        // order/pay: prepares the pay request of the chosen method for unpaid orders; the orders
        // stay unpaid (only the pay channel's notice could mark them paid, and none comes here)
        s.route("order/pay", req -> {
            List<Map<String, Object>> orders = new ArrayList<>();
            for (String no : req.str("orderNum", "").split(",")) {
                Map<String, Object> o = db.first("orders", r -> str(r, "orderno").equals(no.trim()));
                if (o == null) return fail("订单不存在");
                if (num(o, "orderstatus") != 1) return fail("订单状态已变更");
                orders.add(o);
            }
            Map<String, Object> method = db.first("payMethods", r -> num(r, "id") == req.num("methodId", 0));
            if (method == null) return fail("请选择支付方式");
            double money = 0;
            StringBuilder nos = new StringBuilder();
            for (Map<String, Object> o : orders) {
                o.put("payMethodId", method.get("id"));
                money += dbl(o, "totalMoney");
                nos.append(nos.length() == 0 ? "" : ",").append(str(o, "orderno"));
            }
            return payReply(method, nos.toString(), money);
        });

        // account/payForAccount: the same for a VIP or coin order (an unpaid account log, by its
        // id), which stays unpaid
        s.route("account/payForAccount", req -> {
            Map<String, Object> log = db.first("accountLogs", r -> num(r, "accountLogId") == req.num("orderId", 0));
            if (log == null) return fail("订单不存在");
            if (num(log, "status") != 0) return fail("订单状态已变更");
            Map<String, Object> method = db.first("payMethods", r -> num(r, "id") == req.num("methodId", 0));
            if (method == null) return fail("请选择支付方式");
            log.put("payMethodId", method.get("id"));
            return payReply(method, str(log, "accountLogNum"), dbl(log, "money"));
        });
    }

    /** The pay request data of a method (WeChat Pay or Alipay) for order numbers nos; not paid. */
    private static Map<String, Object> payReply(Map<String, Object> method, String nos, double money) {
        String requestData;
        if (str(method, "methodName").contains("微信")) {
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", "YOUR_WECHAT_APP_ID");
            wx.put("partnerid", "stand-in");
            wx.put("prepayid", "prepay-" + nos);
            wx.put("noncestr", Integer.toHexString(nos.hashCode()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", "");
            requestData = new com.google.gson.Gson().toJson(wx);
        } else {
            requestData = "out_trade_no=" + nos + "&total_amount=" + MONEY.format(money);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", false);
        result.put("payedMoney", 0.0);
        result.put("requestData", requestData);
        return ok("payResult", result);
    }

    /** A product by id; version 0 takes the product's current version. */
    static Map<String, Object> product(Store db, int productId, int version) {
        return db.first("products", r -> num(r, "productId") == productId
                && (version == 0 || num(r, "version") == version));
    }

    static Map<String, Object> shopOf(Store db, Map<String, Object> product) {
        return db.first("shops", r -> num(r, "id") == num(product, "shopId"));
    }

    /** A cart row can still be bought: its product is on sale and its type has the stock. */
    static boolean cartRowValid(Store db, Map<String, Object> c) {
        Map<String, Object> p = product(db, num(c, "productId"), num(c, "version"));
        Map<String, Object> item = db.first("productItems", r -> num(r, "id") == num(c, "itemId"));
        return p != null && item != null && !saleEnded(p) && num(item, "count") >= num(c, "count");
    }

    /** Fills the lines of an order request; answers the reason when one can't be bought. */
    private static String lines(Store db, BackendServer.Request req, List<Line> out) {
        if (req.num("source", 0) == 1) {
            List<Integer> ids = ids(req.str("ids", ""));
            if (ids.isEmpty()) return "请选择商品";
            for (int id : ids) {
                Map<String, Object> c = db.first("cartItems", r -> num(r, "id") == id);
                if (c == null || !cartRowValid(db, c)) return "购物车中有商品已失效，请刷新购物车";
                Line l = new Line();
                l.product = product(db, num(c, "productId"), num(c, "version"));
                l.item = db.first("productItems", r -> num(r, "id") == num(c, "itemId"));
                l.count = num(c, "count");
                l.cartRow = c;
                out.add(l);
            }
        } else {
            List<Integer> ids = ids(req.str("ids", ""));
            Map<String, Object> p = ids.isEmpty() ? null : product(db, ids.get(0), req.num("version", 0));
            if (p == null) return "商品不存在";
            if (saleEnded(p)) return "商品已停售";
            Map<String, Object> item = db.first("productItems", r -> num(r, "id") == req.num("id", 0)
                    && num(r, "productId") == num(p, "productId"));
            if (item == null) return "请选择分类";
            int count = req.num("count", 0);
            if (count <= 0) return "请确定数量";
            if (num(item, "count") < count) return "库存不足";
            Line l = new Line();
            l.product = p;
            l.item = item;
            l.count = count;
            out.add(l);
        }
        return null;
    }

    private static Map<Integer, List<Line>> byShop(List<Line> lines) {
        Map<Integer, List<Line>> out = new LinkedHashMap<>();
        for (Line l : lines) out.computeIfAbsent(num(l.product, "shopId"), k -> new ArrayList<>()).add(l);
        return out;
    }
}
