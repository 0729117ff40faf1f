// Stand-in for the AMap search SDK (com.amap.api:search), part of it: reverse geocoding. It asks
// the search server (base URL from the system property amap.search) for the address at a point,
// GET geocode/regeo?location=LNG,LAT&radius=R, which answers
// {"status":"1","regeocode":{"addressComponent":{"province","city","district"}}} (no city where
// the point lies in none). The request runs on its own thread; the listener hears on the main
// thread, with AMapException.CODE_AMAP_SUCCESS or, when no answer came, another code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class GeocodeSearch {
    private static final int FAILED = -1;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        String url = System.getProperty("amap.search", "https://restapi.amap.com/v3/") + "geocode/regeo?location="
                + query.point.getLongitude() + "," + query.point.getLatitude() + "&radius=" + (int) query.radius;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            RegeocodeResult result = null;
            int code = FAILED;
            try (InputStream in = new URL(url).openStream()) {
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                if ("1".equals(json.optString("status"))) {
                    JSONObject address = json.getJSONObject("regeocode").getJSONObject("addressComponent");
                    result = new RegeocodeResult(new RegeocodeAddress(address.optString("city")));
                    code = AMapException.CODE_AMAP_SUCCESS;
                }
            } catch (Exception e) {
                // no answer: the listener hears the failure code
            }
            RegeocodeResult found = result;
            int rCode = code;
            main.post(() -> listener.onRegeocodeSearched(found, rCode));
        }).start();
    }
}
