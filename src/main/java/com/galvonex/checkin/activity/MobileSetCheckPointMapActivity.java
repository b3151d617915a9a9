/*
 * Lets the user pick a check-in point on a 2D map and hands it back to the calling screen or on to
 * the next one. onCreate reads the intent extras first. If no point was passed in, it requests the
 * device location before building the map. Each finished camera move or map tap starts a POI
 * search within 500 m of mLat/mLon, and the first hit is written into checkPointInfo by
 * applyPosition; when the search finds nothing, the LocationFetcher reverse-geocode callback
 * supplies the place instead. mLat/mLon are shared by every listener and always hold the latest
 * map centre or selection. skipNextCameraSync makes applyPosition ignore one update after a place
 * is picked on the search page.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SearchCheckPointActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.RequestCodes;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.checkin.locate.LocationFetcher;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动打卡设置打卡点地图界面
 */
public class MobileSetCheckPointMapActivity extends SwipeBackActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
    /**
     * 地图
     */
    private MapView mapView;
    /**
     * Stays null until ensureMap obtains it, and also when the map failed with OutOfMemoryError,
     * so every user checks it first.
     */
    private AMap mAMap;
    /**
     * 自定义的marker
     */
    private MarkerOptions markerOptions;
    private LinearLayout titleLayout;
    /**
     * 按钮文字
     */
    private TextView snippetView;
    /**
     * 名称
     */
    private TextView nameView;
    /**
     * 地址
     */
    private TextView addressView;
    /**
     * 当前位置的纬度
     */
    private double mLat;
    /**
     * 当前位置的经度
     */
    private double mLon;
    /**
     * 地图重置
     */
    private ImageView locationResetButton;

    /**
     * 来源
     */
    private String fromWhere;

    /**
     * Coordinates of the last device fix; zero means no fix yet, which makes moveToCurrentLocation
     * call requestCurrentLocation instead of animating.
     */
    private double currentLat;
    private double currentLng;

    /**
     * The point being edited, updated by applyPosition and returned to the caller;
     * readIntentExtras replaces a missing extra with an empty instance so later field writes do
     * not hit null.
     */
    private CheckPointInfo checkPointInfo;
    /**
     * Point returned by the follow-up screen opened with request code 39.
     */
    private CheckPointInfo resultCheckPointInfo;
    /**
     * Copy of the list handed over through SelectedPersonStore, passed on to the next screen in
     * the "fromAdd" flow.
     */
    private List<SignPointInfo> signPointList;

    private RelativeLayout searchLayout;

    /**
     * 周边搜索
     */
    private PoiSearch poiSearch;
    private PoiSearch.Query poiQuery;
    /**
     * Candidates from the latest POI search or reverse geocode, and only index 0 is ever applied.
     * onPoiSearched replaces the whole list with the SDK result, so it can become null.
     */
    private ArrayList<PoiItem> poiItems = new ArrayList<>();

    private CircleOptions circleOptions;
    /**
     * Circle radius in metres; readIntentExtras defaults it to 300 when the extra is absent.
     */
    private int signBound;

    /**
     * Last device fix, whose address is the fallback title when reverse geocoding returns nothing.
     */
    private KDLocation currentLocation;

    /**
     * Centre used by drawRadiusCircle, refreshed by the camera listener.
     */
    private double cameraLat;
    private double cameraLng;
    /**
     * Set just after applying a search-page pick: the camera move it triggers leads to a POI
     * search, and the applyPosition that search causes is dropped once so the user's choice is
     * kept.
     */
    private boolean skipNextCameraSync = false;
    private LocationFetcher locationSearcher;

    /**
     * Builds the fetcher whose onResult callback is the reverse-geocode fallback that
     * reverseGeocodeCurrent relies on.
     */
    private void setupLocationSearcher() {

        locationSearcher = new LocationFetcher(this, new LocationFetcher.LocationListener() {
            @Override
            public void onError(int errCode, String errorMsg, int tag) {
                // Toast only while the activity is alive; a late callback after finish would
                // otherwise show it over another screen.
                if (!ActivityUtils.isActivityFinishing(MobileSetCheckPointMapActivity.this)) {
                    ToastUtils.showToast(getApplicationContext(),
                            getString(R.string.get_near_build_fail), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onResult(int error, List<KDLocation> locations, int requestTag) {

                if (ActivityUtils.isActivityFinishing(MobileSetCheckPointMapActivity.this)) {
                    return;
                }
                // Drop the failed POI list so no stale candidate is applied from index 0.
                if (poiItems != null && !poiItems.isEmpty()) {
                    poiItems.clear();
                }
                // The first returned address becomes the only candidate, with an empty id and the
                // nearby feature name as its title.
                if (locations != null && !locations.isEmpty()) {
                    KDLocation kdLocation = locations.get(0);
                    PoiItem poiItem = new PoiItem("", new LatLonPoint(kdLocation.getLatitude(), kdLocation.getLongitude()), kdLocation.getFeatureName(), kdLocation.getAddress());
                    if (poiItems != null) {
                        poiItems.add(poiItem);
                    }
                }
                // poiItems can be null here when onPoiSearched stored a null SDK result, so it is
                // reallocated before falling back to the device fix's address at mLat/mLon.
                if (poiItems == null || poiItems.isEmpty()) {
                    if (poiItems == null) {
                        poiItems = new ArrayList<PoiItem>(1);
                    }
                    if (currentLocation != null && !StringUtils2.isBlank(currentLocation.getAddress())) {
                        PoiItem poiItem = new PoiItem("", new LatLonPoint(mLat, mLon), currentLocation.getAddress(), currentLocation.getAddress());
                        poiItems.add(poiItem);
                    }
                }
                // 没有可用的地址时不更新位置
                if (poiItems.isEmpty()) {
                    return;
                }
                // PoiItem snippet is the address and title is the name, matching applyPosition's
                // (snippet, title) order.
                applyPosition(poiItems.get(0).getSnippet(), poiItems.get(0).getTitle(), poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude());

            }

            // Location errors from the fetcher are ignored here; onError handles the failure
            // toast.
            @Override
            public void onLocationError(int type, String positionMargin, int serverTime) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // mapView.onCreate must receive the saved state before any map access. readIntentExtras
        // runs before initViews, which reads checkPointInfo and btnTitle. requestCurrentLocation
        // comes last because its success callback uses locationResetButton.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_setcheckpoint_map);
        mapView = (MapView) findViewById(R.id.set_checkpoint_mapView);
        mapView.onCreate(savedInstanceState);

        setupLocationSearcher();
        readIntentExtras();
        initTitleBar(this);
        initViews();

        requestCurrentLocation();

    }

    /**
     * 来自intent的扩展内容，传入的额外信息
     */
    private String navTitle = "";
    /**
     * Filled by readIntentExtras; each is reset to its default on every read so a missing extra
     * never keeps an old value.
     */
    private String btnTitle = "";
    private int mOffset = 0;
    private boolean fromOperation = false;

    /**
     * <p>读取intent数据</p>
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            fromWhere = intent.getStringExtra("fromWhere");
            checkPointInfo = (CheckPointInfo) intent.getSerializableExtra("setcheckpointinfokey");
            // Default radius of 300 m when the caller did not pass one.
            signBound = intent.getIntExtra("tv_sign_bound_content", 300);
            // The sign point list arrives through the singleton store rather than the intent;
            // clearing it right away keeps a later launch from seeing this list.
            List<SignPointInfo> signPointList = (List<SignPointInfo>) SelectedPersonStore.getInstance().getObject();
            if (signPointList != null && !signPointList.isEmpty()) {
                this.signPointList = new ArrayList<>();
                this.signPointList.addAll(signPointList);
            }
            SelectedPersonStore.getInstance().clear();
            // A passed point supplies the starting coordinates, which makes requestCurrentLocation
            // build the map there without locating.
            if (checkPointInfo != null) {
                mLat = checkPointInfo.lat;
                mLon = checkPointInfo.lng;
            } else {
                checkPointInfo = new CheckPointInfo();
            }
            navTitle = "";
            if (intent.hasExtra("navTitle")) {
                navTitle = intent.getStringExtra("navTitle");
            }

            btnTitle = "";
            if (intent.hasExtra("btnTitle")) {
                btnTitle = intent.getStringExtra("btnTitle");
            }
            mOffset = 0;
            if (intent.hasExtra("offset")) {
                mOffset = intent.getIntExtra("offset", 0);
            }
            fromOperation = false;
            if (intent.hasExtra("from_operation")) {
                // Only the value 1 turns on operation mode, which changes what the confirm button
                // returns.
                fromOperation = intent.getIntExtra("from_operation", 0) == 1;
            }
        }
    }

    private void requestCurrentLocation() {


        // Both coordinates must be nonzero to count as known; otherwise the device is located
        // first and the map is built in the callback.
        if (mLat != 0 && mLon != 0) {
            ensureMap();
            return;
        }
        LoadingDialogHelper.getInstance().showWithDismissListener(this, getString(R.string.ext_139), true, false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismissLoading();
            }
        });
        LocationHelper.getInstance(this).requestLocation(new LocationResultHandler() {
            @Override
            public void onLocationFailed(@NonNull LocationClient client, int event, @NonNull LocationError error, @Nullable String description) {
                // On failure the map is never built, so mAMap stays null and the map-dependent
                // paths do nothing.
                LoadingDialogHelper.getInstance().dismissDialog();
                dismissLoading();
                ToastUtils.showShortToast(MelvenixApplication.getContext(), getString(R.string.checkin_set_pint_map_toast_location_failure));
            }

            @Override
            protected void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation location) {
                // The fix becomes both the device location and the current centre, then the map is
                // built at it, a POI search fills the labels, and the reset button is shown.
                LoadingDialogHelper.getInstance().dismissDialog();
                currentLat = location.getLatitude();
                currentLng = location.getLongitude();
                currentLocation = location;
                mLat = location.getLatitude();
                mLon = location.getLongitude();
                dismissLoading();
                ensureMap();
                searchNearbyPois();
                locationResetButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissLoading() {
    }


    /**
     * 从编辑界面进入
     */
    public static void startForEdit(Activity context, String fromfWhere, int bound, CheckPointInfo info, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, MobileSetCheckPointMapActivity.class);
        intent.putExtra("fromWhere", fromfWhere);
        intent.putExtra("tv_sign_bound_content", bound);
        intent.putExtra("setcheckpointinfokey", info);
        context.startActivityForResult(intent, requestCode);
        TrackUtils.reportSimple("signin_add_checkpoint");
    }

    /**
     * 列表打开进入
     */
    public static void startForList(Activity context, String fromWhere, List<SignPointInfo> signPoints, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, MobileSetCheckPointMapActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        SelectedPersonStore.getInstance().setObject(signPoints);
        context.startActivityForResult(intent, requestCode);
        TrackUtils.reportSimple("signin_add_checkpoint");
    }

    /**
     * Consumes skipNextCameraSync when it is set and changes nothing; otherwise moves the centre
     * and writes name, address and coordinates into checkPointInfo before updating the labels.
     */
    private void applyPosition(String snippet, String title, double lat, double lng) {
        if (skipNextCameraSync) {
            skipNextCameraSync = false;
            return;
        }
        mLat = lat;
        mLon = lng;
        checkPointInfo.positionName = title;
        checkPointInfo.address = snippet;
        checkPointInfo.lat = lat;
        checkPointInfo.lng = lng;
        showPositionText(title, snippet);
    }

    /**
     * Animates to the last fix at zoom 17. Without a fix, requestCurrentLocation only locates when
     * mLat/mLon are zero; if a centre is already set it just ensures the map exists.
     */
    private void moveToCurrentLocation() {
        if (currentLat != 0 && currentLng != 0) {
            if (mAMap != null) {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLat, currentLng), 17.0f);
                mAMap.animateCamera(update);
            }
        } else {
            requestCurrentLocation();
        }
    }

    /**
     * <p>加载高德地图，设置默认地址</p>
     */
    private void ensureMap() {
        // Gets the map once; on OutOfMemoryError the map view is hidden, mAMap stays null and
        // setupMap is skipped.
        if (mAMap == null) {
            try {
                mAMap = mapView.getMap();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mapView.setVisibility(View.GONE);
            }
            if (mAMap != null) {
                setupMap();
            }
        }
    }

    private void setupMap() {
        LatLng latLng = new LatLng(mLat, mLon);
        markerOptions = createMarkerOptions();
        markerOptions.position(latLng);
        // While the camera moves, mLat/mLon and the circle centre follow its target. When a move
        // finishes, nearby POIs are searched again and the radius circle is redrawn at the new
        // centre.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraPosition != null && cameraPosition.target != null) {
                    mLat = cameraPosition.target.latitude;
                    mLon = cameraPosition.target.longitude;
                    cameraLat = cameraPosition.target.latitude;
                    cameraLng = cameraPosition.target.longitude;
                } else {
                    cameraLat = mLat;
                    cameraLng = mLon;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                searchNearbyPois();
                drawRadiusCircle();
            }
        });
        CameraUpdate cp = CameraUpdateFactory.newLatLngZoom(latLng, 17.f);
        mAMap.moveCamera(cp);
        // A tap makes the tapped point the centre, recentres the camera there and searches around
        // it.
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mLat = latLng.latitude;
                mLon = latLng.longitude;
                CameraUpdate cp = CameraUpdateFactory.changeLatLng(latLng);
                mAMap.moveCamera(cp);
                searchNearbyPois();
            }
        });
        mAMap.getUiSettings().setLogoPosition(2);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * <p>自定义mark标记</p>
     */
    private MarkerOptions createMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_3));
        return markerOptions;
    }


    /**
     * Passes the current centre to the search page; request code 82 is matched in
     * onActivityResult.
     */
    private void openSearchPage() {
        Bundle bundle = new Bundle();
        bundle.putDouble("checkin_location_lon", mLon);
        bundle.putDouble("checkin_location_lat", mLat);
        IntentHelper.startActivityForResultWithBundle(this, SearchCheckPointActivity.class, bundle, 82);
    }

    /**
     * "fromEdit" returns the point immediately. "fromAdd" opens the detail screen with request
     * code 39, and only when an address was resolved. Any other source, or an empty address, does
     * nothing.
     */
    private void confirmAndReturn() {
        if ("fromEdit".equals(fromWhere)) {
            Intent intent = new Intent();
            intent.putExtra("setcheckpointinfokey", checkPointInfo);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if ("fromAdd".equals(fromWhere) && (checkPointInfo != null && !TextUtils.isEmpty(checkPointInfo.address))) {
            MoBileSignSetCheckPointActivity.start(this, "fromAdd", checkPointInfo, signPointList, 39);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        mapView.onDestroy();
        // Stops both location sources so no callback reaches the destroyed activity.
        locationSearcher.stop();
        LocationHelper.getInstance(this).stopLocation();
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Asks the fetcher for addresses near the current centre; the answer arrives in onResult or
     * onError of setupLocationSearcher.
     */
    private void reverseGeocodeCurrent() {
        locationSearcher.getNearAddresses(new KDLocation(mLat, mLon), "", 1, 1, true);
    }

    /**
     * Radius precedence is a positive signBound, then mOffset, then checkPointInfo.offset, then
     * 300. Because readIntentExtras defaults signBound to 300, the later branches apply only when
     * a caller passes a bound of zero or less; for example, an offset of 500 without a bound still
     * yields 300.
     */
    private void drawRadiusCircle() {
        double m = 300;
        if (signBound > 0) {
            m = signBound;
        } else if (mOffset != 0) {
            m = mOffset;
        } else if (checkPointInfo != null && checkPointInfo.offset != 0) {
            m = checkPointInfo.offset;
        }
        if (mAMap != null) {
            // The circle uses the camera centre, which matches mLat/mLon after the camera listener
            // has run.
            LatLng latLng = new LatLng(cameraLat, cameraLng);// 圆形定位点坐标
            if (circleOptions == null) {
                circleOptions = new CircleOptions();
            }
            circleOptions.center(latLng);
            circleOptions.radius(m);// 园的半径
            circleOptions.strokeWidth(2); // 边框的宽度
            circleOptions.fillColor(getResources().getColor(R.color.btn_normal_half));// 园的填充色
            circleOptions.strokeColor(getResources().getColor(R.color.btn_normal_half)); // 边框的颜色
            // Clearing the map first removes the previous circle, so only one circle is ever
            // visible.
            mAMap.clear();
            mAMap.addCircle(circleOptions);
        }
    }

    /**
     * <p>携带bundle数据向该页面跳转</p>
     *
     * @param data        传入的bundle数据
     * @param fromWhere   来源
     * @param signpoints  签到点
     */
    public static void startWithBundle(Activity context, Bundle data, String fromWhere, List<SignPointInfo> signpoints, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, MobileSetCheckPointMapActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        if (data != null) {
            if (data.containsKey("navTitle")) {
                intent.putExtra("navTitle", data.getString("navTitle"));
            }
            if (data.containsKey("btnTitle")) {
                intent.putExtra("btnTitle", data.getString("btnTitle"));
            }
            if (data.containsKey("offset")) {
                intent.putExtra("offset", data.getInt("offset"));
            }
            if (data.containsKey("from_operation")) {
                intent.putExtra("from_operation", data.getInt("from_operation"));
            }
        }
        SelectedPersonStore.getInstance().setObject(signpoints);
        context.startActivityForResult(intent, requestCode);
        TrackUtils.reportSimple("signin_add_checkpoint");
    }

    /**
     * <p>显示位置信息（地点信息+具体位置）</p>
     *
     * @param posName  地点信息
     * @param posLabel 具体位置
     */
    private void showPositionText(String posName, String posLabel) {
        if (!StringUtils2.isNullOrBlank(posName)) {
            nameView.setText(posName);
        }
        if (!StringUtils2.isNullOrBlank(posLabel)) {
            addressView.setText(posLabel);
        }
    }

    /**
     * Shows the incoming point's name and address, which are empty for a new point, and lets
     * btnTitle replace the confirm button text.
     */
    private void initViews() {
        titleLayout = (LinearLayout) findViewById(R.id.set_checkpoint_bage_title);
        snippetView = (TextView) titleLayout.findViewById(R.id.set_checkpoint_bage_snippet);
        nameView = (TextView) findViewById(R.id.tv_setcheckpoint_name);
        addressView = (TextView) findViewById(R.id.tv_setcheckpoint_address);
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        showPositionText(checkPointInfo.positionName, checkPointInfo.address);
        if (!TextUtils.isEmpty(btnTitle)) {
            snippetView.setText(btnTitle);
        }

        titleLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        locationResetButton = (ImageView) findViewById(R.id.im_location_reset);
        locationResetButton.setOnClickListener(this);

    }

    // 按关键字搜索当前点周边的地点
    protected void searchNearbyPois() {
        String keyWord = "汽车|摩托车|餐饮|购物|生活|体育|休闲|医疗|保健|住宿|酒店|风景名胜|" +
                "商务|政府机构|社会团体|科教|文化|交通|学校|商场|医院|金融|保险|公司|企业|" +
                "道路附属|地名|地址|公共设施|楼宇|产业园|住宅|商务楼宇|美食|购物|机构团体";
        poiQuery = new PoiSearch.Query("", keyWord, "");
        poiQuery.setPageSize(5);
        poiQuery.setPageNum(0);
        poiQuery.setLimitDiscount(false);
        poiQuery.setLimitGroupbuy(false);
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLat, mLon), 500, true));
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void setupTitleBar() {

        super.setupTitleBar();
        if (!TextUtils.isEmpty(navTitle)) {
            titleBar.setTopTitle(navTitle);
        } else {
            titleBar.setTopTitle(R.string.sign_set_point);
        }
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Results arriving without data are ignored. For request 82 the picked place is applied before
     * skipNextCameraSync is set; in the reverse order the pick itself would be dropped. For
     * request 39 the returned point is read for both outcomes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 地址选择返回

        if (data != null) {
            if (requestCode == 82) {
                KDLocation searchItemPositon = (KDLocation) data.getSerializableExtra("setcheckpointsearchitemkey");
                if (searchItemPositon != null && mAMap != null) {
                    applyPosition(searchItemPositon.getAddress(), searchItemPositon.getFeatureName(), searchItemPositon.getLatitude(), searchItemPositon.getLongitude());
                    skipNextCameraSync = true;
                    LatLng latLng = new LatLng(mLat, mLon);
                    CameraUpdate cp = CameraUpdateFactory.newLatLngZoom(latLng, 17.f);
                    mAMap.moveCamera(cp);
                }
            } else if (requestCode == 39) {
                resultCheckPointInfo = (CheckPointInfo) data.getSerializableExtra("setcheckpointinfokey");
                if (resultCode == 40) {//点击关闭按钮
                    // The follow-up screen's close code, RESULT_CANCELED by default, is passed
                    // through to this screen's caller together with the point.
                    int closeCode = data.getIntExtra(MoBileSignSetCheckPointActivity.resultCloseKey, Activity.RESULT_CANCELED);

                    Intent intent = new Intent();
                    intent.putExtra("setcheckpointinfokey", resultCheckPointInfo);
                    MobileSetCheckPointMapActivity.this.setResult(closeCode, intent);
                    finishWithAnim(0, 0);

                } else {
                    // Any other result just adopts the returned point, so a later confirm sends
                    // the edited version.
                    if (resultCheckPointInfo != null) {
                        checkPointInfo = resultCheckPointInfo;
                    }
                }
            }
        }

    }

    /**
     * In operation mode the confirm button returns the point with RequestCodes.requestCode37 as
     * the result code; otherwise confirmAndReturn decides by fromWhere.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_search:  //搜索
                openSearchPage();
                break;
            case R.id.set_checkpoint_bage_title: // 填写信息
                if (fromOperation) {
                    Intent intent = new Intent();
                    intent.putExtra("setcheckpointinfokey", checkPointInfo);
                    setResult(RequestCodes.requestCode37, intent);
                    finishWithAnim(0, 0);
                } else {
                    confirmAndReturn();
                }
                break;
            case R.id.im_location_reset:  // 重置地图
                moveToCurrentLocation();
                break;
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int errCode) {

    }

    /**
     * errCode 0 with at least one POI applies the first POI. An empty list, a null list or any
     * error falls back to reverse geocoding the current centre.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int errCode) {

        if (errCode == 0) {
            poiItems = null;
            poiItems = poiResult.getPois();
            if (poiItems != null && !poiItems.isEmpty()) {
                PoiItem poiItem0 = poiItems.get(0);
                applyPosition(poiItem0.getSnippet(), poiItem0.getTitle(), poiItem0.getLatLonPoint().getLatitude(), poiItem0.getLatLonPoint().getLongitude());
            } else {

                reverseGeocodeCurrent();
            }
        } else {

            reverseGeocodeCurrent();
        }

    }

}
