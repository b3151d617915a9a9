/*
 * Drives an AMap 2D map for the check-in location screen. A Builder supplies the activity and an
 * initial location. bindMapView has to run first, because every public drawing and camera method
 * does nothing while mAMap is null. Once bound, the controller keeps one reusable marker for the
 * user's position and one for a target, animates the camera to either, and can take a screenshot
 * after adding a target marker. Camera events from the map are passed on to an optional listener
 * set through setOnCameraChangeListener.
 */
package com.galvonex.checkin.selectlocation;

import android.app.Activity;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;

public class CheckinMapController implements AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

    private Activity activity = null;
    private AMap mAMap = null;
    private MapView mapView = null;

    /**
     * Starts as the builder's location, then may be replaced in bindMapView by saved coordinates
     * or later by showMyLocation.
     */
    private LatLng myLocation = null;
    private LatLng targetLocation = null;

    /**
     * Both markers are created on the first draw and reused afterwards, so repeated draws move one
     * marker instead of adding more.
     */
    private Marker myMarker = null;
    private Marker targetMarker = null;

    /**
     * Optional receiver for camera events; while it is null the events are dropped.
     */
    private AMap.OnCameraChangeListener cameraListener = null;

    public CheckinMapController(Builder builder) {
        this.activity = builder.activity;
        this.myLocation = builder.location;
    }

    /**
     * Animates to zoom level 16 on a copy of the coordinates; with no known location the camera
     * stays where it is.
     */
    private void moveCameraToMyLocation(AMap aMap) {
        if (myLocation != null) {
            LatLng location = new LatLng(myLocation.latitude, myLocation.longitude);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition(location, 16f, 0, 90)));
        }
    }

    private void drawMyMarker(AMap aMap, LatLng loc) {
        if (myMarker == null) {
            myMarker = aMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .title("")
                    .draggable(true));
        }
        // Icon and position are set again on every call, including right after creation, so an
        // existing marker follows the new location.
        myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.checkin_marker_inner));
        myMarker.setPosition(loc);
    }

    private void drawTargetMarker(AMap aMap, LatLng loc) {
        if (targetMarker == null) {
            targetMarker = aMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .title("")
                    .draggable(true));
        }
        targetMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.checkin_record_new_big));
        targetMarker.setPosition(loc);
    }

    /**
     * Adds a new marker on each call and keeps no reference to it.
     */
    private void drawScreenshotMarker(AMap aMap, LatLng loc) {
        Marker screenMarker = aMap.addMarker(new MarkerOptions()
                .position(loc)
                .title("")
                .draggable(true));
        screenMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.checkin_record_new_big));
        screenMarker.setPosition(loc);
    }

    public void bindMapView(MapView mapView) {
        this.mapView = mapView;


        // Map setup runs only on the first bind; later binds replace the stored MapView but keep
        // the existing AMap and its listeners.
        if (mAMap == null) {
            mAMap = this.mapView.getMap();
            UiSettings settings = mAMap.getUiSettings();
            settings.setZoomControlsEnabled(false);

            mAMap.setInfoWindowAdapter(this);
            mAMap.setOnCameraChangeListener(this);

            // 已保存的经纬度都不为0时作为当前位置
            double lat = AppSettings.getCheckinLatitude();
            double lon = AppSettings.getCheckinLongitude();

            // Example: saved values 0 and 121.5 are rejected because one of them is zero, so the
            // builder's location stays; only two non-zero values override it.
            if (lat != 0 && lon != 0) {
                myLocation = new LatLng(lat, lon);
            }

            // The camera moves only if a location is known by now, either from settings or from
            // the builder.
            moveCameraToMyLocation(mAMap);
        }
    }

    /**
     * Replaces targetLocation with the builder's location even when that is null; then no marker
     * is drawn and moveToTarget does nothing.
     */
    public void showTarget(Builder builder) {
        if (mAMap != null) {
            this.targetLocation = builder.location;
            if (targetLocation != null) {
                drawTargetMarker(mAMap, targetLocation);
            }
        }
    }

    public void moveToMyLocation() {
        if (mAMap != null) {
            moveCameraToMyLocation(mAMap);
        }
    }

    public void moveToTarget() {
        if (targetLocation != null && mAMap != null) {
            LatLng location = new LatLng(targetLocation.latitude, targetLocation.longitude);
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition
                    (new CameraPosition(location, 16f, 0, 90)));
        }
    }

    /**
     * Stores the builder's location and draws the user's marker, but unlike bindMapView it does
     * not move the camera.
     */
    public void showMyLocation(Builder builder) {
        if (mAMap != null) {
            this.myLocation = builder.location;

            if (myLocation != null) {
                drawMyMarker(mAMap, myLocation);
            }
        }
    }

    /**
     * Changes the target without drawing, so the marker stays where it was until showTarget runs;
     * moveToTarget and getMapScreenShot use the new value.
     */
    public void setTargetLocation(LatLng targetLocation) {
        this.targetLocation = targetLocation;
    }

    /**
     * Both adapter methods return null, so this class supplies no custom info window view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * The target marker is drawn before the capture so it appears in the image; the result goes to
     * the given listener.
     */
    public void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
        if (mAMap != null) {
            drawScreenshotMarker(mAMap, targetLocation);

            mAMap.getMapScreenShot(listener);
        }
    }

    /**
     * Each build() creates a new controller from the current fields. The same Builder type carries
     * a single location into showTarget and showMyLocation, where its activity is ignored.
     */
    public static final class Builder {
        private Activity activity = null;
        private LatLng location = null;

        public Builder() {
            activity = null;
            location = null;
        }

        public Builder setActivity(Activity val) {
            activity = val;
            return this;
        }

        public CheckinMapController build() {
            return new CheckinMapController(this);
        }

        public Builder setLocation(LatLng val) {
            location = val;
            return this;
        }
    }

    /**
     * Both camera callbacks pass the position on unchanged, and only when a listener is set.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraListener != null) {
            cameraListener.onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraListener != null) {
            cameraListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public void setOnCameraChangeListener(AMap.OnCameraChangeListener cameraListener) {
        this.cameraListener = cameraListener;
    }


}
