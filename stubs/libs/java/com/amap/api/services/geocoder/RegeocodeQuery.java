// Stand-in for the AMap search SDK (com.amap.api:search), part of it: a reverse geocode query,
// a point and a radius in metres (see GeocodeSearch). The point is taken in AMap's own
// coordinates ("autonavi"), the only type the app gives.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
