/*
 * Draws check-in areas on a 2D AMap map and keeps the map view in step with the host's lifecycle.
 * A Builder collects the drawing colors, the center point and the info-window flag, and the
 * constructor copies them in. bindMapView must run first: it fetches the AMap instance, so
 * resetCamera, updateParams, setCompanyInfos and highlightCircle do nothing until then, and the
 * lifecycle forwards need mapView set. setCompanyInfos replaces all company markers and circles,
 * highlightCircle restyles circles whose center exactly matches a given point, and updateParams
 * moves one center marker whose info window is built by getInfoWindow.
 */
package com.galvonex.checkin.homepage.control;

import android.app.Activity;
import android.arch.lifecycle.LifecycleObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;
import com.galvonex.checkin.data.CheckinUserSignConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the map's info window adapter in bindMapView, so every info window the map shows
 * comes from getInfoWindow.
 */
public class CheckinAMapCtrl implements LifecycleObserver,
        AMap.InfoWindowAdapter, // 信息窗口的绑定器
        AMap.OnMapScreenShotListener {

    /**
     * 签到范围圆圈控制
     */
    public class CircleHolder {
        /**
         * Pairs a drawn circle with its highlight state, so highlightCircle restyles a circle only
         * when that state actually changes.
         */
        public Circle circle = null;
        public boolean selected = false;
    }

    /**
     * 签到范围标志点绘制(画圈)使用的颜色
     */
    private static int colorCompanyFill =
            MelvenixApplication.getContext().getResources().getColor(R.color.checkin_company_fill);
    /**
     * Read once from the application context when the class loads. The sign-out color is used for
     * both stroke and fill of unselected circles, and the other two colors only for a highlighted
     * circle.
     */
    private static int colorCompanyStroke =
            MelvenixApplication.getContext().getResources().getColor(R.color.checkin_company_stroke);
    private static int colorCompanySignOut =
            MelvenixApplication.getContext().getResources().getColor(R.color.checkin_company_signout);

    /**
     * Used only to inflate info window layouts, so it must be set through withActivity before any
     * info window is shown.
     */
    private Activity activity = null;
    /**
     * Stays null until the first bindMapView call; the public drawing methods test it to detect an
     * unbound map.
     */
    private AMap mAMap = null;
    private MapView mapView = null;

    /**
     * 签到区域绘制相关参数
     */
    private float strokeWidth = 0.0f;
    /**
     * Style for circles drawn by setCompanyInfos. The Builder has no setter for these, so they
     * keep its defaults: sign-out color for both, stroke width 0.
     */
    private int strokeColor = 0;
    private int fillColor = 0;

    /**
     * 范围位置队列
     */
    private List<CheckinUserSignConfig.CompanyInfo> companyInfos = new ArrayList<CheckinUserSignConfig.CompanyInfo>();
    /**
     * Taken from the builder, then replaced in bindMapView when a saved check-in position exists,
     * and again by each updateParams call.
     */
    private LatLng centerLatLng = null;
    /**
     * Applied to the center marker; the constructor leaves it at 0, so it only changes through
     * updateParams.
     */
    private float rotateAngle = 0.0f;

    /**
     * Marker队列：  公司签到地址标识
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Holds one entry per company, in the order of the list given to setCompanyInfos, mirroring
     * the markers list.
     */
    private List<CircleHolder> circleHolders = new ArrayList<>();

    /**
     * 是否在中心点显示签到信息
     */
    private boolean showInfoWindow = false;
    /**
     * Created on the first refresh and then reused; clearOverlays does not remove it.
     */
    private Marker centerMarker = null;

    /**
     * Serves both the constructor and updateParams, which reads only the center, the rotate angle
     * and the info-window flag.
     */
    public static final class Builder {
        private Activity activity = null;

        /**
         * 签到区域绘制相关参数
         */
        private float strokeWidth = 0.0f;
        private int strokeColor = 0;
        private int fillColor = 0;

        /**
         * 中心点位置
         */
        private LatLng centerLatLng = null;
        private float rotateAngle = 0.0f;

        /**
         * 是否在中心点显示签到信息
         */
        private boolean showInfoWindow = false;

        /**
         * Defaults give unselected circles the sign-out color with no stroke, the same style
         * highlightCircle restores on deselection.
         */
        public Builder() {
            // 签到范围标志点绘制(画圈)使用的颜色
            activity = null;
            strokeColor = colorCompanySignOut;
            fillColor = colorCompanySignOut;
            strokeWidth = 0;
            centerLatLng = null;
        }

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withRotateAngle(float rotateAngle) {
            this.rotateAngle = rotateAngle;
            return this;
        }

        public CheckinAMapCtrl build() {
            return new CheckinAMapCtrl(this);
        }

        public Builder withCenter(LatLng center) {
            centerLatLng = center;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it has to be called as a separate statement
         * rather than in a chain.
         */
        public void withShowInfoWindow(boolean showInfoWindow) {
            this.showInfoWindow = showInfoWindow;
        }
    }

    /**
     * Copies activity, circle style, center and info-window flag; rotateAngle is not taken here
     * and stays 0 until updateParams.
     */
    public CheckinAMapCtrl(Builder builder) {
        this.activity = builder.activity;

        // 签到区域绘制相关参数
        this.strokeWidth = builder.strokeWidth;
        this.strokeColor = builder.strokeColor;
        this.fillColor = builder.fillColor;

        // 中心点位置
        this.centerLatLng = builder.centerLatLng;

        // 是否在中心点显示签到信息
        this.showInfoWindow = builder.showInfoWindow;
    }

    /**
     * Does nothing without a center. Example: a center at 30.000, 120.000 gives a target of
     * 30.002, 120.000, so the real point sits below the middle of the screen.
     */
    private void moveCamera(final AMap mAMap) {
        // 中心点存在的情况下,移动摄像头
        if (centerLatLng != null) {
            // 移动中心点 -- 比实际位置高 --
            LatLng target = new LatLng(centerLatLng.latitude + 0.002, centerLatLng.longitude);
            // Animates to zoom 16 with tilt 0 and bearing 90, in the CameraPosition argument order
            // target, zoom, tilt, bearing.
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, 16, 0, 90)));
        }
    }

    /**
     * 地图上添加一个 公司地址
     *
     * @param latLng
     */
    private void addCompanyMarker(final AMap mAMap, LatLng latLng) {
        // Kept in markers so clearOverlays can remove it on the next setCompanyInfos call.
        Marker marker = mAMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromResource(R.drawable.checkin_marker)).
                position(latLng).
                draggable(true));
        markers.add(marker);
    }

    /**
     * 地图上添加一个签到范围圆圈
     *
     * @param center
     * @param radius
     * @param strokeWidth
     * @param strokeColor
     * @param fillColor
     */
    private void addCompanyCircle(final AMap mAMap, LatLng center, double radius,
                                  float strokeWidth, int strokeColor, int fillColor) {
        // Tests the field rather than the parameter, so nothing is drawn before bindMapView; every
        // new circle starts unselected.
        if (this.mAMap != null) {
            Circle circle = mAMap.addCircle(new CircleOptions().
                    center(center).
                    radius(radius).
                    strokeColor(strokeColor).
                    fillColor(fillColor).
                    strokeWidth(strokeWidth));
            CircleHolder circleHolder = new CircleHolder();
            circleHolder.circle = circle;
            circleHolder.selected = false;
            circleHolders.add(circleHolder);
        }
    }

    /**
     * Creates the marker only once; each later call reapplies icon, position, rotation and anchor,
     * so a moved or rotated center reuses the same marker.
     */
    private void updateCenterMarker(final AMap mAMap, LatLng centerLatLng, float rotateAngle) {
        // 设置好图标,文字
        if (centerMarker == null) {
            centerMarker = mAMap.addMarker(
                    new MarkerOptions().
                            position(centerLatLng).
                            title("").
                            draggable(true));
        }
        // 中心点 marker
        centerMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.checkin_marker_inner));
        centerMarker.setPosition(centerLatLng);
        centerMarker.setRotateAngle(rotateAngle);
        // Anchoring at the icon's middle puts the icon's center on the point, so rotation turns it
        // around the location itself.
        centerMarker.setAnchor(0.5f, 0.5f);

        // Showing the window makes the map call getInfoWindow on this adapter for its view.
        if (showInfoWindow) {
            centerMarker.showInfoWindow();// 设置默认显示一个infowinfow
        } else {
            centerMarker.hideInfoWindow();
        }
    }

    /**
     * With no center the existing center marker, if any, is left where it was.
     */
    private void refreshCenterMarker() {
        // 绘制当前定位地址
        if (centerLatLng != null) {
            updateCenterMarker(mAMap, centerLatLng, rotateAngle);
        }
    }

    /**
     * Removes only company markers and circles, not the center marker, and empties both lists so
     * later highlight calls cannot touch removed circles.
     */
    private void clearOverlays() {
        // 清除公司地址
        for (Marker marker : markers) {
            if (marker != null) {
                marker.remove();
            }
        }
        markers.clear();
        // 清除签到范围
        for (CircleHolder circleHolder : circleHolders) {
            if (circleHolder.circle != null) {
                circleHolder.circle.remove();
            }
        }
        circleHolders.clear();
    }

    /**
     * Builds a fresh view on each call. Example: a check-in count of 3 with the first-signin flag
     * set gives the small layout; a count of 1, or the flag unset, gives the full one.
     */
    private View createInfoWindowView() {
        boolean isFirstSignin = AppSettings.isCheckinAmapFirstSignin();
        return (AppSettings.getCheckinCount() > 1 && isFirstSignin) ?
                activity.getLayoutInflater().inflate(R.layout.layout_amap_custom_info_window_small, null) :
                activity.getLayoutInflater().inflate(R.layout.layout_amap_custom_info_window, null);
    }

    /**
     * Marker and circle share the same point, and the circle uses the controller's stroke and fill
     * settings.
     */
    private void addSignArea(LatLng companyLatLng, double radius) {
        // 添加一个公司位置的Marker
        addCompanyMarker(mAMap, companyLatLng);
        // 添加一个圆圈表示有效范围
        addCompanyCircle(mAMap, companyLatLng, radius, strokeWidth, strokeColor, fillColor);
    }

    /**
     * Only the first call sets up the map; later calls just replace mapView, keeping the existing
     * AMap, overlays and camera.
     */
    public void bindMapView(final MapView mapView) {
        this.mapView = mapView;

        if (mAMap == null) {
            mAMap = this.mapView.getMap();
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.setInfoWindowAdapter(this);

            double latitude = AppSettings.getCheckinLatitude();
            double longitude = AppSettings.getCheckinLongitude();
            // A zero on either axis counts as no saved position, so a saved 0.0 latitude keeps the
            // builder's center.
            if (latitude != 0 && longitude != 0) {
                centerLatLng = new LatLng(latitude, longitude);
            }

            moveCamera(mAMap);
        }
    }

    /**
     * Ignored before bindMapView. It refreshes the center marker but does not move the camera;
     * call resetCamera for that.
     */
    public void updateParams(Builder builder) {
        if (mAMap != null) {
            this.centerLatLng = builder.centerLatLng;
            this.rotateAngle = builder.rotateAngle;
            this.showInfoWindow = builder.showInfoWindow;
            refreshCenterMarker();
        }
    }

    /**
     * Re-runs the camera move for the current center, including the same northward offset.
     */
    public void resetCamera() {
        if (mAMap != null) {
            moveCamera(mAMap);
        }
    }

    /**
     * 设置公司所有签到范围
     *
     * @param infos
     */
    public void setCompanyInfos(List<CheckinUserSignConfig.CompanyInfo> infos) {
        // Before bindMapView this is a no-op. A null list only clears the map, with no invalidate;
        // an empty list clears and then invalidates.
        if (this.mAMap != null) {
            this.clearOverlays();
            if (infos != null) {
                for (CheckinUserSignConfig.CompanyInfo companyInfo : infos) {
                    // Circle centers keep these exact coordinates, and highlightCircle later
                    // compares against them.
                    this.addSignArea(new LatLng(companyInfo.mCompanyLatLng.getLatitude(), companyInfo.mCompanyLatLng.getLongitude()),
                            companyInfo.mCompanyRadius);
                }
                mAMap.invalidate();
            }
        }
    }

    /**
     * Null deselects every highlighted circle; a point highlights each circle centered exactly on
     * it and deselects the rest.
     */
    public void highlightCircle(LatLng latLng) {
        if (mAMap != null) {
            if (latLng == null) {
                // This branch ends without calling invalidate, unlike the non-null branch.
                for (CircleHolder circleHolder : circleHolders) {
                    if (circleHolder.selected) {
                        circleHolder.selected = false;
                        circleHolder.circle.setStrokeWidth(0.0f);// strokeWidth
                        circleHolder.circle.setStrokeColor(colorCompanySignOut);// strokeColor
                        circleHolder.circle.setFillColor(colorCompanySignOut);// fillColor
                    }
                }
            } else {
                for (CircleHolder circleHolder : circleHolders) {
                    if (circleHolder.circle != null) {
                        LatLng circleLatLng = circleHolder.circle.getCenter();
                        if (circleLatLng != null) {
                            // Uses exact double equality, so 30.0020 matches only 30.0020; a point
                            // rounded differently from the company data highlights nothing.
                            // Several circles on the same center are all highlighted.
                            boolean eq = (circleLatLng.latitude == latLng.latitude) && (circleLatLng.longitude == latLng.longitude);
                            if (eq) {
                                // Restyles only on a state change, so repeated calls with the same
                                // point skip redundant style updates.
                                if (circleHolder.selected == false) {
                                    circleHolder.circle.setStrokeWidth(1.0f);// strokeWidth
                                    circleHolder.circle.setStrokeColor(colorCompanyStroke);// strokeColor
                                    circleHolder.circle.setFillColor(colorCompanyFill);// fillColor
                                }
                                circleHolder.selected = true;
                            } else {
                                if (circleHolder.selected) {
                                    circleHolder.circle.setStrokeWidth(0.0f);// strokeWidth
                                    circleHolder.circle.setStrokeColor(colorCompanySignOut);// strokeColor
                                    circleHolder.circle.setFillColor(colorCompanySignOut);// fillColor
                                }
                                circleHolder.selected = false;
                            }
                        }
                    }
                }
                // Redraws once after the whole pass rather than after each circle.
                mAMap.invalidate();
            }
        }
    }

    /**
     * Neither this nor the other lifecycle forwards carry lifecycle annotations, so the host calls
     * them from its own callbacks, and only after bindMapView has set mapView.
     */
    public void onPause() {
        mapView.onPause();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    /**
     * Forwards the saved state to the map view so it can create its map.
     */
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Returns a full custom window for every marker, including the center marker.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return createInfoWindowView();
    }

    /**
     * 如果要全部自定义，infowindow弹窗则把infoWindow内容置空
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 截屏结果监听器
     *
     * @param bitmap
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {}

    public void release() {}
}
