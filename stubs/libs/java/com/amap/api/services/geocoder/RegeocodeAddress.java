// Stand-in for the AMap search SDK (com.amap.api:search), part of it: the address found at a
// point, of which the app reads the city (empty where the point lies in no city).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String city;

    RegeocodeAddress(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
