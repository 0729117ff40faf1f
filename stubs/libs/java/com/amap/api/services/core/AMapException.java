// Stand-in for the AMap search SDK (com.amap.api:search), part of it: the result code that the
// search listeners report on success (see geocoder.GeocodeSearch and poisearch.PoiSearch).
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
