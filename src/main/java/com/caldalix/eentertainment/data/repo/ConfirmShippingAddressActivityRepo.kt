/*
 * Uses the AMap search SDK to turn a coordinate into nearby address choices and into a city name,
 * publishing each through its own LiveData. getShippingAddress runs a POI search around the point
 * and maps the first page of hits to ShippingAddress objects on an AsyncTask. getCity runs a
 * reverse geocode and publishes a small map. Both searches are asynchronous, with results arriving
 * through listeners registered before the search starts, and a non-success result code publishes
 * nothing.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.AsyncTask

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.caldalix.eentertainment.data.ShippingAddress

class ConfirmShippingAddressActivityRepo {


  /**
   * Internal so other module code can read or replace the address list.
   */
  internal val dataShippingAddress = MutableLiveData<List<ShippingAddress>>()
  /**
   * Holds city, lat and lon under those keys; values are typed Any, so readers must cast lat and
   * lon back to Double.
   */
  private val dataCity = MutableLiveData<Map<String,Any>>()


  fun getShippingAddress(isFetch: Boolean, context: Context, address:String, city:String, lat:Double,lon:Double): LiveData<List<ShippingAddress>> {
    if(isFetch){
      fetchShippingAddress(context,address, city,lat,lon)
    }
    return dataShippingAddress
  }

  private fun fetchShippingAddress(context: Context, address:String, city: String, lat:Double,lon:Double) {
    // Searches with an empty keyword and a fixed type string within the given city, asking for the
    // first page of up to 10 results.
    val query = PoiSearch.Query("","商务住宅",city)
    query.pageSize = 10
    query.pageNum = 1
    val poiSearch = PoiSearch(context,query)

    poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener{
      override fun onPoiSearched(poiResult: PoiResult?, p1: Int) {
        // Any result code other than the SDK success code, or a null result or query, publishes
        // nothing.
        if(p1 == AMapException.CODE_AMAP_SUCCESS){
          poiResult?.query?.let {

            poiResult.pois?.let {
              object : AsyncTask<List<PoiItem>, Void, List<ShippingAddress>>() {
                override fun doInBackground(vararg p0: List<PoiItem>?): List<ShippingAddress> {
                  val list = ArrayList<ShippingAddress>()
                  if(p0[0] != null){
                    for (item in p0[0]!!){
                      if (item != null) {
                        // Each non-null POI becomes one address: the title, a display line joining
                        // province, city and district names, those three names separately, the
                        // business area followed by the title, and the coordinate.
                        list.add(ShippingAddress(item.title, item.provinceName+item.cityName + item.adName, item.provinceName,item.cityName,item.adName,item.businessArea + item.title,item.latLonPoint))
                      }
                    }
                  }
                  return list
                }

                override fun onPostExecute(result: List<ShippingAddress>?) {
                  result?.let{
                    result ->

                    dataShippingAddress.value = result

                  }
                }

              }.execute(it)
            }

          }
        }
      }

      override fun onPoiItemSearched(poiItem: PoiItem?, p1: Int) {}

    })

    // The bound is set after the listener and before searchPOIAsyn, so the search is limited to a
    // 5000 metre radius around lat and lon.
    poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(lat,lon),5000,true)
    poiSearch.searchPOIAsyn()
  }

  fun getCity(isFetch: Boolean,context: Context, lat:Double, lon:Double): LiveData<Map<String,Any>> {
    if(isFetch){
      fetchCity(context,lat,lon)
    }
    return dataCity
  }

  private fun fetchCity(context: Context, lat:Double,lon:Double) {
    // Reverse geocodes the point within a 200 metre radius; the last argument names the coordinate
    // system of the point.
    val query = RegeocodeQuery(LatLonPoint(lat,lon),200f,"autonavi")
    val geocoderSearch = GeocodeSearch(context)
    geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener{
      override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {


        if(rCode == AMapException.CODE_AMAP_SUCCESS){
          result?.regeocodeAddress?.let {
            // Echoes the requested coordinates beside the city, and a null city becomes an empty
            // string: for lat 30.0 and lon 120.0 with no city, the map is city to an empty string,
            // lat to 30.0 and lon to 120.0.
            val map = mapOf(Pair("city" , it.city ?: ""),Pair("lat", lat),Pair("lon",lon))
            dataCity.value = map
          }
        }
      }

      override fun onGeocodeSearched(result: GeocodeResult?, p1: Int) {}

    })

    geocoderSearch.getFromLocationAsyn(query)
  }

}
