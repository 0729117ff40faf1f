// Stand-in for the AMap search SDK (com.amap.api:search), part of it: the search for places of a
// type around a point. It asks the search server (base URL from the system property amap.search)
// GET place/around?keywords=K&types=T&city=C&location=LNG,LAT&radius=R&sortrule=distance|weight
// &offset=PAGE_SIZE&page=PAGE_NUM, which answers {"status":"1","pois":[{"name","address",
// "location":"LNG,LAT","pname","cityname","adname","business_area"}]}. The request runs on its own
// thread; the listener hears on the main thread, with AMapException.CODE_AMAP_SUCCESS or, when no
// answer came, another code.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

public class PoiSearch {
    private static final int FAILED = -1;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** A keyword (may be empty), a place type and the city to search in. */
    public static class Query {
        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle around a point, in metres; isDistanceSort puts the nearest first. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        String url = Uri.parse(System.getProperty("amap.search", "https://restapi.amap.com/v3/") + "place/around").buildUpon()
                .appendQueryParameter("keywords", query.query)
                .appendQueryParameter("types", query.ctgr)
                .appendQueryParameter("city", query.city)
                .appendQueryParameter("location", bound.center.getLongitude() + "," + bound.center.getLatitude())
                .appendQueryParameter("radius", String.valueOf(bound.radius))
                .appendQueryParameter("sortrule", bound.isDistanceSort ? "distance" : "weight")
                .appendQueryParameter("offset", String.valueOf(query.pageSize))
                .appendQueryParameter("page", String.valueOf(query.pageNum))
                .build().toString();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            PoiResult result = null;
            int code = FAILED;
            try (InputStream in = new URL(url).openStream()) {
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                if ("1".equals(json.optString("status"))) {
                    ArrayList<PoiItem> pois = new ArrayList<>();
                    JSONArray rows = json.getJSONArray("pois");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject p = rows.getJSONObject(i);
                        String[] lngLat = p.getString("location").split(",");
                        pois.add(new PoiItem(p.getString("name"),
                                new LatLonPoint(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])),
                                p.optString("pname"), p.optString("cityname"), p.optString("adname"), p.optString("business_area")));
                    }
                    result = new PoiResult(query, pois);
                    code = AMapException.CODE_AMAP_SUCCESS;
                }
            } catch (Exception e) {
                // no answer: the listener hears the failure code
            }
            PoiResult found = result;
            int rCode = code;
            main.post(() -> listener.onPoiSearched(found, rCode));
        }).start();
    }
}
