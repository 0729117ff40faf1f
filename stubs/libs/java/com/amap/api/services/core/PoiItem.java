// Stand-in for the AMap search SDK (com.amap.api:search), part of it: one place that a
// poisearch.PoiSearch found, with its point and the province, city and county it lies in.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final LatLonPoint latLonPoint;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String businessArea;

    /** Made by PoiSearch from the search server's answer. */
    public PoiItem(String title, LatLonPoint latLonPoint, String provinceName, String cityName, String adName, String businessArea) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.businessArea = businessArea;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The county (district). */
    public String getAdName() {
        return adName;
    }

    public String getBusinessArea() {
        return businessArea;
    }
}
