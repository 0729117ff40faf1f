/*
 * Part of the backend stand-in: the AMap search server that the search SDK's stand-in
 * (stubs/libs/java/com/amap/api/services) asks, base amap.search = <api base>amap-search/.
 * geocode/regeo answers the province, city and county (district) of the nearest seeded district
 * whose extent (radius, metres) holds the point, and no city for a point in none; its radius
 * (nearby places in AMap) is not used here. place/around answers the places of a type within
 * the radius of a point, in the city when one is given, nearest first for sortrule=distance.
 * Tables: mapDistricts (adcode, province, city, district, lat, lng, radius), mapPlaces (name,
 * address, type, adcode, businessArea, lat, lng).
 */
package stub.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoutesMap {
    private RoutesMap() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        s.route("amap-search/geocode/regeo", req -> {
            double[] at = lngLat(req.str("location", ""));
            if (at == null) return status("0");
            Map<String, Object> found = null;
            for (Map<String, Object> d : db.table("mapDistricts")) {
                double m = metres(at, d);
                if (m <= ((Number) d.get("radius")).doubleValue() && (found == null || m < metres(at, found))) found = d;
            }
            Map<String, Object> parts = new LinkedHashMap<>();
            if (found != null) {
                parts.put("province", found.get("province"));
                parts.put("city", found.get("city"));
                parts.put("district", found.get("district"));
            }
            Map<String, Object> regeocode = new LinkedHashMap<>();
            regeocode.put("addressComponent", parts);
            Map<String, Object> m = status("1");
            m.put("regeocode", regeocode);
            return m;
        });

        s.route("amap-search/place/around", req -> {
            double[] at = lngLat(req.str("location", ""));
            if (at == null) return status("0");
            int radius = req.num("radius", 3000);
            String types = req.str("types", ""), city = req.str("city", ""), keywords = req.str("keywords", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : db.table("mapPlaces")) {
                Map<String, Object> d = db.first("mapDistricts", r -> r.get("adcode").equals(p.get("adcode")));
                if ((types.isEmpty() || types.equals(p.get("type"))) && (city.isEmpty() || city.equals(d.get("city")))
                        && ((String) p.get("name")).contains(keywords) && metres(at, p) <= radius) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", p.get("name"));
                    m.put("address", p.get("address"));
                    m.put("location", p.get("lng") + "," + p.get("lat"));
                    m.put("pname", d.get("province"));
                    m.put("cityname", d.get("city"));
                    m.put("adname", d.get("district"));
                    m.put("business_area", p.get("businessArea"));
                    m.put("distance", String.valueOf(Math.round(metres(at, p))));
                    rows.add(m);
                }
            }
            if (req.str("sortrule", "distance").equals("distance")) {
                rows.sort(Comparator.comparingLong(r -> Long.parseLong((String) r.get("distance"))));
            }
            int size = Math.max(1, req.num("offset", 20)), page = Math.max(1, req.num("page", 1));
            Map<String, Object> m = status("1");
            m.put("count", String.valueOf(rows.size()));
            m.put("pois", rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
            return m;
        });
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        return m;
    }

    /** "LNG,LAT" as {lng, lat}; null when it is not two numbers. */
    private static double[] lngLat(String location) {
        String[] parts = location.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres from a point to a row's lat/lng. */
    private static double metres(double[] at, Map<String, Object> row) {
        double lat1 = Math.toRadians(at[1]), lat2 = Math.toRadians(((Number) row.get("lat")).doubleValue());
        double dLng = Math.toRadians(((Number) row.get("lng")).doubleValue() - at[0]);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
