/*
 * Lets the user pick a place near a location: it shows a static map image and a paged list of
 * nearby places around a center location, and returns the chosen one to the caller in the result
 * intent. Loading starts in onCreate, either from the location passed in the intent or from a
 * fresh fix. Each recentering goes through updateLocation, which resets paging, redraws the map
 * and refills the list through LocationFetcher, whose callback replaces poiList and sets the
 * footer state. When opened with fromwhere equal to "fromsign", the check button takes a new fix,
 * sends it as a position correction and then as a check-in, and finishes with the returned sign if
 * it passes.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.LocationListAdapter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.CheckinLocationUtils;
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.locate.LocationFetcher;
import com.galvonex.checkin.request.CheckInRequest;
import com.galvonex.checkin.request.CorrectPositionRequest;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.ui.activity.SearchLocationActivityV2;
import com.galvonex.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class SelectLocationActivity extends SwipeBackActivity {
    /**
     * The map image is skipped entirely on small screens; see isMapHidden.
     */
    private ImageView mapImageView;
    private ListView addressList;
    private LinearLayout loadingView;
    private LinearLayout mapLoadingView;
    private TextView checkButton;
    private RelativeLayout checkLayout;
    private TextView searchEdit;
    private LocationListAdapter addressAdapter;
    private LoadingDialog loadingDialog;
    /**
     * The list footer doubles as the paging state machine: Loading blocks further page requests
     * and TheEnd stops them until the next refresh.
     */
    private LoadMoreView footerView;
    private LocationFetcher poiSearcher;
    /**
     * Location handed in by the caller under "sign_location"; it is the origin sent with a
     * position correction and the first map and list center.
     */
    private KDLocation signLocation;
    /**
     * Fresh fix taken after the check button is pressed; error paths of the correction and
     * check-in requests fall back to recentering on it.
     */
    private KDLocation correctedLocation;
    /**
     * Center used for next-page loads and for the search screen; it starts as signLocation and is
     * replaced by each new fix.
     */
    private KDLocation currentLocation;
    /**
     * Filled from the current Wi-Fi connection just before a correction request, and empty when
     * Wi-Fi is off or there is no connection info.
     */
    private String ssid = "";
    private String bssid = "";
    private String fromWhere;
    private int[] screenSizeArr;

    /**
     * Selected row in poiList; it is kept across refreshes, so the confirm button checks it
     * against the list size before reading it.
     */
    private int index = 0;
    private int pageIndex = 1;
    /**
     * Along with preloadOffset this sets how early the next page is fetched: with 10 and 3,
     * loading starts once the last visible row is within 7 rows of the end.
     */
    private int pageSize = 10;
    private int preloadOffset = 3;
    /**
     * Total number of places reported by the fetcher; paging stops once the adapter holds this
     * many.
     */
    private int poiCount = 0;
    /**
     * Check button state: 1 means the next press starts locating, 2 means the next press finishes
     * asking for a capture.
     */
    private int checkState = 1;
    /**
     * Width times height in pixels; 480 by 800 gives 384000.
     */
    private int screenSize = 480 * 800;// 屏幕大小(宽*高),小于这个值就隐藏地图

    private boolean isMapHidden = false;

    private List<KDLocation> poiList = new ArrayList<KDLocation>();
    /**
     * Id of the pending check-in request, so onDestroy can time it out; -1 means none has been
     * sent.
     */
    private long requestId = -1;

    /**
     * The footer is set to Loading before the request so the scroll listener does not fire again
     * while the page is pending.
     */
    private void loadNextPage() {
        footerView.setState(LoadMoreView.LoadState.Loading);
        pageIndex++;
        loadPois(currentLocation, false);
    }

    /**
     * Fix used by the check flow. On failure it closes the loading dialog and re-enables the
     * button so the user can retry; on success it stores the fix and hands it straight to the
     * correction request.
     */
    private void requestSignLocation() {
        LocationHelper.getInstance(this).requestLocation(new LocationResultHandler() {
            @Override
            public void onLocationFailed(@NonNull LocationClient client, int errorCode, @NonNull LocationError error, @Nullable String path) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    onLocatingStopped();
                    checkButton.setEnabled(true);
                    // 定位失败
                    ToastUtils.showShortToast(SelectLocationActivity.this, getString(R.string.ext_159));
                    TrackUtils.reportSimple("signcorrectpositionlocationfail");
                }
            }

            @Override
            public void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation location) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    onLocatingStopped();
                    correctedLocation = location;
                    currentLocation = correctedLocation;
                    submitCorrectedLocation();
                    TrackUtils.reportSimple("signcorrectpositionlocationok");
                }
            }
        });
    }

    /**
     * Plain fix used at start-up and outside the check flow; a received location recenters the map
     * and list.
     */
    private void requestLocation() {
        LocationHelper.getInstance(this).requestLocation(new LocationResultHandler(){
            @Override
            public void onLocationFailed(@NonNull LocationClient client, int errorCode, @NonNull LocationError error, @Nullable String path) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    onLocatingStopped();
                }
            }

            @Override
            protected void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation location) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    onLocatingStopped();
                    currentLocation = location;
                    updateLocation(currentLocation);
                }
            }
        });
    }

    /**
     * A coordinate of exactly 0.0 counts as absent, so a location at latitude 30.5 and longitude
     * 0.0 is treated as missing, just like null.
     */
    private boolean hasSignLocation() {
        return signLocation != null && signLocation.getLatitude() != 0.0 && signLocation.getLongitude() != 0.0;
    }

    private void initData() {
        Intent intent = getIntent();
        signLocation = (KDLocation) intent.getSerializableExtra("sign_location");
        currentLocation = signLocation;

        // isMapHidden fills screenSizeArr itself when it is still null, which is the case here
        // because the next line runs afterwards.
        isMapHidden = isMapHidden();
        screenSizeArr = SystemUtils.DisplayUtils.getScreenSize();
        fromWhere = intent.getStringExtra("fromwhere");

        // The fetcher callback may arrive after the activity is finishing, so every handler checks
        // that first before touching views.
        poiSearcher = new LocationFetcher(this, new LocationFetcher.LocationListener() {
            @Override
            public void onResult(int poiCount, List<KDLocation> locations, int loadType) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    SelectLocationActivity.this.poiCount = poiCount;// 获取总的poi数量
                    loadingView.setVisibility(View.GONE);
                    mapLoadingView.setVisibility(View.GONE);
                    if (!isMapHidden) {
                        mapImageView.setVisibility(View.VISIBLE);
                    }
                    // The list is replaced by whatever the fetcher returns, not appended to, and
                    // may be null; refreshPoiList handles the null case.
                    poiList = locations;

                    // With loadType 0 the footer returns to Idle and becomes TheEnd only when the
                    // list has reached the total count, for example 10 places of 10. With loadType
                    // 1 any non-empty result ends paging.
                    if (loadType == 0) {
                        footerView.setState(LoadMoreView.LoadState.Idle);
                        if (poiList != null && poiList.size() >= SelectLocationActivity.this.poiCount) {
                            footerView.setText(getString(R.string.ext_155));
                            footerView.setState(LoadMoreView.LoadState.TheEnd);
                        }
                    } else if (loadType == 1) {
                        if (poiList != null && !poiList.isEmpty()) {
                            footerView.setText(getString(R.string.ext_155));
                            footerView.setState(LoadMoreView.LoadState.TheEnd);
                        }
                    }
                    addressAdapter.setLocations(poiList);
                    // Reapplies the kept selection to the new data.
                    addressAdapter.setSelectedIndex(index);
                }
            }

            @Override
            public void onError(int poiCount, String key, int loadType) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    loadingView.setVisibility(View.GONE);
                    footerView.setState(LoadMoreView.LoadState.TheEnd);
                    // Both error types end paging; only loadType 1 clears the footer text and
                    // shows a long toast.
                    if (loadType == 0) {
                        footerView.setText(getString(R.string.ext_155));
                    } else if (loadType == 1) {
                        footerView.setText("");
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.get_near_build_fail), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onLocationError(int poiCount, String key, int loadType) {

            }
        });
    }

    /**
     * Called only after a fix has been stored in correctedLocation. It also reads signLocation, so
     * both must be non-null here.
     */
    private void submitCorrectedLocation() {
        // 获取SSID/BSSID
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean hasWifi = wifiManager.isWifiEnabled();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (hasWifi && wifiInfo != null) {
            // Quotes are stripped from the SSID before normalizing, since Android reports it
            // wrapped in double quotes.
            ssid = StringUtils2.normalize(StringUtils2.stripQuotes(wifiInfo.getSSID()));
            bssid = StringUtils2.normalize(wifiInfo.getBSSID());
        } else {
            ssid = "";
            bssid = "";
        }
        // 请求签到网络
        CorrectPositionRequest correctRequest = new CorrectPositionRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }

            @Override
            protected void onError(NetworkException e) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    // Error code -998 returns at once, leaving the dialog open and the button
                    // disabled.
                    if (e.getErrorCode() == -998) {
                        return;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    checkButton.setEnabled(true);
                    updateLocation(correctedLocation);
                }
            }

            protected void handleResponse(JSONObject data) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    // Only a response with success true, then data.correct true, then outwork
                    // equal to 1 goes on to the check-in. Every other branch closes the dialog,
                    // re-enables the button and recenters on the fresh fix.
                    if (null != data && data.optBoolean("success", false)) {
                        data = data.optJSONObject("data");
                        if (null != data && data.optBoolean("correct", false)) {
                            double shift_longitude = data.optDouble("lng");
                            double shift_latitude = data.optDouble("lat");
                            if (data.optInt("outwork") == 1) {// 外勤
                                // The server's shifted coordinates are passed as both origin and
                                // shift, and the check-in is tagged as "manual".
                                checkSignLocation(shift_latitude, shift_longitude, shift_latitude, shift_longitude, "",
                                        ssid, bssid, "manual");
                                TrackUtils.reportSimple("signcorrectpositionok");
                            } else {// 校正后仍不属于外勤范围，认为校正失败
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                checkButton.setEnabled(true);
                                updateLocation(correctedLocation);
                                TrackUtils.reportSimple("signcorrectpositionfail");
                            }
                        } else {// 对于null和correct出错的错误不做特殊处理
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            checkButton.setEnabled(true);
                            updateLocation(correctedLocation);
                        }
                    } else {// 对于null和success出错的错误不做特殊处理
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        checkButton.setEnabled(true);
                        updateLocation(correctedLocation);
                    }
                }
            }
        });
        // Arguments go longitude then latitude: first the caller's location with its feature name,
        // then the fresh fix with its address, then the BSSID.
        correctRequest.setParams(signLocation.getLongitude(), signLocation.getLatitude(), signLocation.getFeatureName(),
                correctedLocation.getLongitude(), correctedLocation.getLatitude(), correctedLocation.getAddress(), bssid);
        RequestManager.getInstance().executeAsync(correctRequest);
    }

    /**
     * Result carries no sign and no place, only the capture flag set to true.
     */
    private void finishWithCapture() {
        finishWithResult(null, true, null);
    }

    private boolean isMapHidden() {
        if (screenSizeArr == null) {
            screenSizeArr = SystemUtils.DisplayUtils.getScreenSize();
        }
        // For example, a 320 by 480 screen gives 153600, below 384000, so the map is hidden;
        // exactly 480 by 800 is not below it, so the map is shown.
        int area = screenSizeArr[0] * screenSizeArr[1];
        return area < screenSize;

    }

    /**
     * Only origin_latitude, origin_longitude and locatingMethod reach setParams, together with the
     * SSID and BSSID given to the constructor.
     */
    private void checkSignLocation(double origin_latitude, double origin_longitude, double shift_latitude, double shift_longitude,
                                   String address, String ssid, String bssid, final String locatingMethod) {
        CheckInRequest checkRequest = new CheckInRequest(ssid, bssid, new NetworkResponse2.RequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleSign((Sign) data);
            }

            @Override
            protected void onError(NetworkException e) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    // As in the correction request, -998 returns without resetting the dialog or
                    // the button.
                    if (e.getErrorCode() == -998) {
                        return;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    checkButton.setEnabled(true);
                    updateLocation(correctedLocation);
                }
            }

            protected void handleSign(Sign sign) {
                if (!ActivityUtils.isActivityFinishing(SelectLocationActivity.this)) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    checkButton.setEnabled(true);
                    // A null sign only closes the dialog and re-enables the button. Status 1
                    // finishes with the sign; any other status recenters the map and list on the
                    // sign's coordinates.
                    if (sign != null) {
                        if (sign.status == 1) {// 校验通过
                            finishWithResult(sign, false, null);
                        } else {// 校验不通过
                            KDLocation location = new KDLocation();
                            location.setLongitude(sign.longitude);
                            location.setLatitude(sign.latitude);
                            updateLocation(location);
                        }
                    }
                }
            }
        });
        checkRequest.setParams(origin_latitude, origin_longitude, locatingMethod, false, DeviceInfoUtils.getDeviceInfo());
        // The id is kept so onDestroy can time out this request if the screen closes first.
        requestId = RequestManager.getInstance().executeAsync(checkRequest);
    }

    private void loadPois(KDLocation locateData, boolean isRefresh) {
        // Always searches with an empty keyword, using the current pageIndex and pageSize.
        poiSearcher.getNearAddresses(locateData, "", pageIndex, pageSize, isRefresh);
    }

    /**
     * The image spans the full screen width and is 177 dp high; if buildStaticMapUrl returns null
     * the old image stays.
     */
    private void showMapImage(KDLocation location) {
        int width = screenSizeArr[0];
        int height = DensityUtils.dipToPx(this, 177.0f);
        String url = CheckinLocationUtils.buildStaticMapUrl(location, width, height);
        if (url != null) {
            ImageLoader.loadImageWithPlaceholder(this, url, mapImageView, 0);
        }
    }

    // 清空数据集，重新加载数据集
    private void refreshPoiList(KDLocation locateData) {
        // poiList may be null after a fetcher result, so it is recreated rather than cleared in
        // that case.
        if (poiList == null) {
            poiList = new ArrayList<KDLocation>();
        } else {
            poiList.clear();
        }
        // The adapter is emptied and the loading view shown at once, so the old places disappear
        // before the new ones arrive.
        addressAdapter.setLocations(poiList);
        addressAdapter.setSelectedIndex(index);
        loadingView.setVisibility(View.VISIBLE);
        footerView.setText("");
        loadPois(locateData, true);
    }

    // 重置页码，刷新地图和地址列表
    private void updateLocation(KDLocation locateData) {
        // Resetting to 1 is needed because loadNextPage only ever increments it.
        pageIndex = 1;
        showMapImage(locateData);
        refreshPoiList(locateData);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setSystemStatusBg(this);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, false);
        titleBar.setLeftBtnText(getString(R.string.cancel));
        titleBar.setRightBtnText(getString(R.string.confirm));
        titleBar.setTopTitle(R.string.ext_156);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishWithAnim(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing when the list is empty or the kept index is past its end.
                if (poiList != null && poiList.size() > index) {
                    KDLocation poi = poiList.get(index);
                    finishWithResult(null, false, poi);
                }
            }
        });
    }

    public void bindViews() {
        mapImageView = (ImageView) findViewById(R.id.mapview_iv);
        addressList = (ListView) findViewById(R.id.list_address);
        loadingView = (LinearLayout) findViewById(R.id.loadingLayout);
        mapLoadingView = (LinearLayout) findViewById(R.id.loading_detail_map);
        checkButton = (TextView) findViewById(R.id.tv_selection_check);
        checkLayout = (RelativeLayout) findViewById(R.id.layout_selection_check);
        searchEdit = (TextView) findViewById(R.id.txtSearchedit);
    }

    public void initViews() {
        loadingView.setVisibility(View.VISIBLE);
        searchEdit.setHint(R.string.ext_158);

        footerView = new LoadMoreView(this);
        footerView.setTextColor(getResources().getColor(R.color.fc2));
        // Added as a footer that cannot be selected, so item clicks on it are ignored and the
        // scroll math counts it in totalItemCount.
        addressList.addFooterView(footerView.getView(), null, false);

        // With the map shown, a missing caller location means the spinner is shown until a fix
        // arrives; the fetcher callback later reveals the image.
        if (!isMapHidden) {
            if (!hasSignLocation()) {
                mapImageView.setVisibility(View.GONE);
                mapLoadingView.setVisibility(View.VISIBLE);
            } else {
                mapImageView.setVisibility(View.VISIBLE);
                mapLoadingView.setVisibility(View.GONE);
            }
        } else {
            mapImageView.setVisibility(View.GONE);
            mapLoadingView.setVisibility(View.GONE);
        }
        // The check layout is shown only when opened from the check flow.
        if (!"fromsign".equals(fromWhere)) {
            checkLayout.setVisibility(View.GONE);
        }
    }

    public void bindListeners() {
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the list size belong to the footer and are ignored.
                if (position < poiList.size()) {
                    index = position;
                    addressAdapter.setSelectedIndex(position);
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled right away to block double presses; failure paths re-enable it.
                checkButton.setEnabled(false);
                if (checkState == 1) {
                    checkState = 2;
                    checkButton.setText(R.string.ext_157);
                    // Moves to state 2 before locating, so a later press finishes with a capture
                    // even if locating failed.
                    onLocatingStopped();
                    startLocating();
                    TrackUtils.reportSimple("signcorrectposition");
                } else if (checkState == 2) {
                    finishWithCapture();
                    TrackUtils.reportSimple("signselectpic");
                }
            }
        });
        addressList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages load only when the network is up, no load is pending, paging has not
                // ended, the last visible row is near the end, the list has real rows besides
                // header and footer, and fewer places are shown than the total. For example, 10
                // places plus the footer give totalItemCount 11; with 4 rows visible from row 0, 4
                // reaches 11 minus 7, so the next page loads.
                if (SessionConfig.isNetworkAvailable() && footerView.getState() != LoadMoreView.LoadState.Loading
                        && footerView.getState() != LoadMoreView.LoadState.TheEnd && firstVisibleItem + visibleItemCount >= totalItemCount
                        - (pageSize - preloadOffset) && totalItemCount != 0
                        && totalItemCount != addressList.getHeaderViewsCount() + addressList.getFooterViewsCount()
                        && addressAdapter.getCount() < poiCount) {
                    loadNextPage();
                }
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search needs a center; before any location is known the tap is ignored.
                if (currentLocation != null) {
                    Intent searchIntent = SearchLocationActivityV2.createIntent(SelectLocationActivity.this, currentLocation, false);
                    startActivityForResult(searchIntent, 1);
                    TrackUtils.reportSimple("selectionsearch");
                }
            }
        });
    }

    public void startLocating() {
        // Without a network no dialog is shown; the button is re-enabled so the user can try
        // again.
        if (!CursorUtils.NetworkHelper.isNetworkAvailable()) {
            // 定位失败,网络不可用
            ToastUtils.showShortToast(this, getString(R.string.ext_159));
            checkButton.setEnabled(true);
            return;
        }
        loadingDialog = new LoadingDialog(this, R.style.v9DialogStyle);
        loadingDialog.setMessage(getString(R.string.ext_160));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // Cancelling the dialog re-enables the button but does not stop the location request or
        // cancel any network call.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                onLocatingStopped();
                checkButton.setEnabled(true);
            }
        });

        if ("fromsign".equals(fromWhere)) {
            requestSignLocation();
        } else {
            requestLocation();
        }
    }

    public void onLocatingStopped() {
    }

    /**
     * Any of the three extras may be null; the flag is stored under the key "capyure".
     */
    public void finishWithResult(Sign sign, boolean capture, KDLocation poi) {
        Intent intent = new Intent();
        intent.putExtra("location", poi);
        intent.putExtra("sign", sign);
        intent.putExtra("capyure", capture);
        setResult(RESULT_OK, intent);
        finishWithAnim(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null) {
            switch (requestCode) {
                // Request code 1 matches the search screen started in bindListeners; its chosen
                // location is returned to this screen's caller unchanged.
                case 1:
                    KDLocation location = (KDLocation) intent.getSerializableExtra("location_data");
                    finishWithResult(null, false, location);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_location);
        initTitleBar(this);
        // initData must run first: it reads the intent and computes the map flag that initViews
        // uses. bindViews must come before initViews, which touches the views.
        initData();
        bindViews();
        initViews();
        bindListeners();
        // The adapter has to exist before the first refreshPoiList or fetcher callback, both of
        // which call it.
        addressAdapter = new LocationListAdapter(this);
        addressAdapter.setSelectedIndex(index);
        addressList.setAdapter(addressAdapter);

        // A usable caller location is shown at once; otherwise a fix is requested first and the
        // map and list wait for it.
        if (hasSignLocation()) {
            showMapImage(signLocation);
            refreshPoiList(signLocation);
        } else if ("fromsign".equals(fromWhere)) {
            requestLocation();
        } else {
            requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a dialog still showing when the screen is torn down.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (requestId != -1) {
            RequestManager.getInstance().setTimeout(requestId);
        }

        // Stops any fix still in progress so no location callback keeps running after the screen
        // is destroyed.
        LocationHelper.getInstance(this).stopLocation();
    }
}
