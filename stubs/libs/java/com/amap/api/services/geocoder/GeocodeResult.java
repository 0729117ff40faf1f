// Stand-in for the AMap search SDK (com.amap.api:search), part of it: the result type of a
// forward geocode, which the app's GeocodeSearch listener names but never asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
