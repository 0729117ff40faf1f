/*
 * Shows one venue on an AMap 2D map: the venue name, site text and coordinates come from the
 * launching intent, the camera animates to that point at a fixed zoom and a pin marker is dropped
 * there. The name and site fill the title and place labels. Each lifecycle callback that the map
 * view needs (create, resume, pause, save state, destroy) is forwarded to it from the matching
 * activity callback, and the back button closes the screen.
 */
package com.caldalix.eentertainment.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_area_map.*

class AreaMapActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Zoom level passed into the CameraPosition built in onCreate.
         */
        private const val ZOOM = 18f
        /**
         * Intent extra keys that a caller must use when starting this activity.
         */
        const val VENUE_NAME = "VENUE_NAME"
        const val SITE = "SITE"
        const val LAT = "LAT"
        const val LON = "LON"
    }

    private var mVenueName = ""
    private var mSite = ""
    // Coordinates default to 0.0 when the extras are missing, so the camera then goes to latitude
    // 0, longitude 0.
    private var mLat = 0.0
    private var mLon = 0.0

    private lateinit var mImgBtnBack: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_map)

        intent.apply {
            mVenueName = getStringExtra(VENUE_NAME)
            mSite = getStringExtra(SITE)
            mLat = getDoubleExtra(LAT, 0.0)
            mLon = getDoubleExtra(LON, 0.0)
        }

        // The map view must get onCreate, with the saved state, before mapView.map is used below.
        mapView.onCreate(savedInstanceState)
        // The camera position targets the venue with tilt 0 and bearing 0, and the marker reuses
        // the same LatLng.
        LatLng(mLat, mLon).also { targetPlace ->
            mapView.map.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(targetPlace, ZOOM, 0f, 0f)
                )
            )
            // The pin drawable is decoded to a bitmap and then wrapped as the marker icon.
            val bitmap =
                BitmapFactory.decodeResource(resources, R.drawable.icon_pin)
            MarkerOptions().position(targetPlace).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .also {
                    mapView.map.addMarker(it)
                }
        }

        mImgBtnBack = findViewById(R.id.imgBtnBack)

        txtTitle.text = mVenueName
        txtPlace.text = mSite

        mImgBtnBack.setOnClickListener(this)
    }

    // Only the back button registers this listener, and a null view or any other id does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBtnBack -> finish()
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

}
