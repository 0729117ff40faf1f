/*
 * Lets the user pick a shipping address from a list tied to a map and returns it to the caller. A
 * finished map drag asks the view model for the city at the new center, and each city result
 * starts a shipping address query whose list refills mList. Tapping an item records it, centers
 * the camera on it and drops a pin, with mIsMovedByFinger cleared so that this camera move starts
 * no new query. The confirm menu item returns the selected address's province, city, county and
 * detail as result extras.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ShippingAddress
import com.caldalix.eentertainment.data.adapter.ShippingAddressAdapter
import com.caldalix.eentertainment.data.viewmodel.ConfirmShippingAddressActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import kotlinx.android.synthetic.main.activity_confirm_shipping_address.*

class ConfirmShippingAddressActivity : SimpleBaseActivity() {

    override fun getMLayoutResId(): Int = R.layout.activity_confirm_shipping_address

    // Pin for the selected address, kept so the previous pin can be removed before a new one is
    // added, leaving at most one on the map.
    private var mMarker: Marker? = null

    // One-shot flag read in onCameraChangeFinish: true means the finished move triggers a city
    // lookup; an item tap clears it, and the next finished move only sets it back to true.
    private var mIsMovedByFinger = true

    // Shared with mAdapter and cleared and refilled in place, so the adapter always sees the same
    // instance.
    private val mList = ArrayList<ShippingAddress>()

    private lateinit var mViewModel: ConfirmShippingAddressActivityViewModel

    private lateinit var mAdapter: ShippingAddressAdapter

    // Null until an item is tapped; the confirm action will not finish while it is null.
    private var mSelectedAddress: ShippingAddress? = null

    private lateinit var mlocationClient: AMapLocationClient

    override fun initData() {
        mlocationClient = AMapLocationClient(ConfirmShippingAddressActivity@this)

        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption.isNeedAddress = true

        mlocationClient.setLocationOption(mLocationOption)

        // The listener only logs the fix; a null location or a non-zero error code is dropped.
        mlocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                if (aMapLocation == null || aMapLocation.errorCode != 0) {
                    return
                }

                LogUtil.w(TAG, "latitude=${aMapLocation.latitude}")
                LogUtil.w(TAG, "longitude=${aMapLocation.longitude}")
            }
        })

        mAdapter = ShippingAddressAdapter(mList, { address ->
            mSelectedAddress = address

            // 点选地址引起的镜头移动不再重新查询
            mIsMovedByFinger = false

            val lat = address.point.latitude
            val lng = address.point.longitude

            val center = LatLng(lat, lng)
            mapView.map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(center, ZOOM, 0f, 0f)))

            // Removing the old pin first keeps repeated taps from piling up markers.
            mMarker?.remove()

            val markerOptions = MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,
                    R.drawable.icon_pin)))

            mMarker = mapView.map.addMarker(markerOptions)
        })

        // mViewModel and mAdapter are lateinit and are used by initViews and the callbacks, so
        // this method has to run before them.
        mViewModel = ViewModelProviders.of(ConfirmShippingAddressActivity@this).get(ConfirmShippingAddressActivityViewModel::class.java)

        mViewModel.getShippingAddress(false, ConfirmShippingAddressActivity@this).observe(ConfirmShippingAddressActivity@this, Observer {
            it?.let {
                mList.clear()
                mList.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        })

        // The camera listener calls getCity with true and the map center; the result map must hold
        // a String under city and Doubles under lat and lon, or the casts throw.
        mViewModel.getCity(false, ConfirmShippingAddressActivity@this, 0.0, 0.0).observe(ConfirmShippingAddressActivity@this, Observer {
            it?.let {
                val city = it["city"] as String
                val lat = it["lat"] as Double
                val lon = it["lon"] as Double

                // Chains the lookups, so a finished drag ends in a refreshed address list for that
                // city and point.
                mViewModel.getShippingAddress(true, ConfirmShippingAddressActivity@this, "", city, lat, lon)
            }
        })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "确认收货地址"

        recyclerView.layoutManager = LinearLayoutManager(ConfirmShippingAddressActivity@this)
        recyclerView.adapter = mAdapter

        mapView.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(camera: CameraPosition?) {
                camera?.target?.let {
                    // Only moves not caused by an item tap query the city; a tap-triggered move
                    // just re-arms the flag for the next drag.
                    if (mIsMovedByFinger) {
                        LogUtil.w(TAG, "onCameraChangeFinish, lat=${camera.target.latitude}")
                        LogUtil.w(TAG, "onCameraChangeFinish, lng=${camera.target.longitude}")

                        mViewModel.getCity(true, this@ConfirmShippingAddressActivity, camera.target.latitude, camera.target.longitude)
                    } else {
                        mIsMovedByFinger = true
                        LogUtil.w(TAG, "onCameraChangeFinish, reset mIsMovedByFinger")
                    }

                }
            }

            override fun onCameraChange(camera: CameraPosition?) {
            }
        })
    }

    // The map view gets the saved bundle, then the location dot is shown with transparent stroke
    // and fill and the camera zoomed to ZOOM.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView.onCreate(savedInstanceState)
        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        myLocationStyle.myLocationType(1)
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        mapView.map?.run {
            setMyLocationStyle(myLocationStyle)//设置定位蓝点的Style
            isMyLocationEnabled = true// 启动显示定位蓝点
            moveCamera(CameraUpdateFactory.zoomTo(ZOOM))

            uiSettings.apply {
                isMyLocationButtonEnabled = true//显示默认定位按钮
            }
        }
    }

    // The location client created in initData is stopped and released along with the map view.
    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy()
        mlocationClient.stopLocation()
        mlocationClient.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState)
    }

    // Reuses a shared menu layout and retitles its first item as the confirm action.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_right_corner_text, menu)
        menu?.getItem(0)?.title = "确定"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action -> {
                // Without a selection only a toast is shown and the activity stays open.
                if (mSelectedAddress == null) {
                    showToast(ConfirmShippingAddressActivity@this, "请选择地址")

                    return super.onOptionsItemSelected(item)
                }

                mSelectedAddress?.let {
                    val intent = Intent()
                    intent.putExtra("ADDRESS_PROVINCE", it.province)
                    intent.putExtra("ADDRESS_CITY", it.city)
                    intent.putExtra("ADDRESS_COUNTY", it.county)
                    intent.putExtra("ADDRESS_DETAIL", it.detail)

                    // The caller reads the four ADDRESS_ extras from this result.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "ShippingAddress"

        /**
         * Zoom used for the initial camera and when centering on a tapped address.
         */
        private const val ZOOM = 18f
    }
}
