/*
 * Part of the backend stand-in: the API routes, grouped by the app's services.
 */
package stub.backend;

import static stub.backend.BackendServer.ok;
import static stub.backend.Store.num;

import java.util.Map;

final class Routes {
    private Routes() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        // adZone: ads by zone (addName); the launch ads are zone 0 and come by source.
        s.route("adZone/getAppStatAd", req -> ok(db.where("ads", r -> num(r, "zone") == 0)));
        s.route("adZone/getAdsForApp", req -> BackendServer.page(
                db.where("ads", r -> num(r, "zone") == req.num("addName", 0)), req));

        // version: the latest version record of a type (1 = Android)
        s.route("version/getLatestVersion", req -> {
            Map<String, Object> v = db.first("versions", r -> num(r, "type") == req.num("type", 1));
            return v == null ? BackendServer.fail("无版本信息") : ok(v);
        });
        RoutesUsers.register(s);
        RoutesWallet.register(s);
        RoutesOrders.register(s);
        RoutesTrainees.register(s);
        RoutesShop.register(s);
        RoutesChat.register(s);
        RoutesStars.register(s);
        RoutesMedia.register(s);
        RoutesMap.register(s);
    }
}
