/*
 * Lets the user pick a check-in location from nearby points of interest listed under a map, and
 * returns the choice to the calling activity. onCreate reads the starting sign location and
 * company areas from the intent, sets up views and listeners, and, if the starting point has
 * usable coordinates, centers the map and starts a paged search around it. A relocation request
 * goes through startLocating, whose callbacks feed onLocationUpdated; that recenters the map and
 * restarts the search from page one, and scrolling near the list end fetches more pages through
 * the PoiSearcher callbacks. The selected row index, the current list and the page counter are
 * state shared by these listeners, and the title-bar and tip buttons set a result intent before
 * finishing.
 */
package com.galvonex.checkin.selectlocation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.WifiUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.checkin.data.CheckinUserSignConfig;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.checkin.util.CheckinUtils;
import com.galvonex.checkin.homepage.control.CheckinAMapCtrl;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
import com.galvonex.ui.activity.SearchLocationActivityV2;

import java.util.ArrayList;
import java.util.List;

public class CheckinSelectLocationActivity extends SwipeBackActivity {
    private LoadingDialog progressDialog;

    private TextView searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout loadingDetailMapLayout;
    private ListView listAddress;
    private ImageView relocationButton;

    private TextView selectionCheckText;
    private RelativeLayout selectionCheckLayout;
    private TextView wifiTipsText;
    private TextView signInnerTipsText;
    private TextView signInnerClickText;
    private LoadMoreView loadMoreFooter;
    private LocationAdapter locationAdapter;
    private PoiSearcher poiSearcher;

    private String ssid = "";
    private String bssid = "";

    /**
     * Position of the highlighted row in poiList. The confirm button returns poiList.get(index),
     * and the adapter is told this index after each reload.
     */
    private int index = 0;

    /**
     * One-based page requested from the searcher. onLocationUpdated resets it to 1, and each
     * scroll-triggered load increments it before searching.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Together with pageSize, this sets how close to the end the list must be before another page
     * is requested. The scroll listener fires when fewer than pageSize - loadThreshold (7) rows
     * remain.
     */
    private int loadThreshold = 3;

    /**
     * Total result count reported by the last search callback. Paging stops once the adapter holds
     * this many items.
     */
    private int poiCount = 0;

    /**
     * Pixel-area threshold for isSmallScreen, compared against width times height. For example,
     * 480 x 720 = 345600 is below it, so that screen counts as small.
     */
    private int screenSize = 384000;
    private boolean smallScreen = false;
    private List<KDLocation> poiList = new ArrayList<>();
    private KDLocation selectedLocation;
    private KDLocation signLocation;
    private KDLocation latestLocation;
    private int[] screenResolution;
    private String fromWhere;
    private RelativeLayout tipsLayout = null;
    /**
     * Number of relocate-button taps. From the third tap on, a Wi-Fi tip appears when Wi-Fi is
     * off, and any non-zero count lets a sign-mode fix be checked against the company areas.
     */
    private int relocateCount = 0;

    private List<CheckinUserSignConfig.CompanyLocation> companyLocations = null;

    private MapView mapView = null;
    private CheckinAMapCtrl mapController = null;

    /**
     * Runs on the main looper so that checkInCompanyRange can post a message and have the tip
     * views changed on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only when the latest fix lies inside a company area. It swaps the Wi-Fi tip
                // for the in-range tip and its clickable action.
                case 1: {
                    TrackUtils.reportSigninOutsidePopSignin();
                    tipsLayout.setVisibility(View.VISIBLE);
                    wifiTipsText.setVisibility(View.GONE);
                    signInnerTipsText.setVisibility(View.VISIBLE);
                    signInnerClickText.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
        }
    };

    private void loadNextPage() {
        // Setting Loading here makes the scroll listener skip further requests until a search
        // callback moves the footer back to Idle or TheEnd.
        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
        pageIndex++;
        searchPoi(selectedLocation, false);
    }

    /**
     * Used when the screen was opened from sign-in. On a fix it stores the location both as
     * latestLocation, which the in-range tip returns, and as the search center. After any manual
     * relocation it also checks the company areas.
     */
    private void locateForSign() {
        LocationHelper.getInstance(this).requestLocation(new LocationResultHandler() {

            @Override
            public void onLocationFailed(@NonNull LocationClient client, int errorCode, @NonNull LocationError errorMessage, @Nullable String detailMessage) {
                if (!ActivityUtils.isActivityFinishing(CheckinSelectLocationActivity.this)) {
                    return;
                }
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                stopLocating();
                // Re-enables the capture option after a failed attempt. The cancel listener in
                // startLocating does the same.
                selectionCheckText.setEnabled(true);
                ToastUtils.showShortToast(CheckinSelectLocationActivity.this, CheckinSelectLocationActivity.this.getString(R.string.ext_159));
                TrackUtils.reportSimple("signcorrectpositionlocationfail");
            }

            @Override
            public void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation location) {
                if (!ActivityUtils.isActivityFinishing(CheckinSelectLocationActivity.this)) {
                    return;
                }
                stopLocating();
                latestLocation = location;
                selectedLocation = latestLocation;
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onLocationUpdated(latestLocation);
                // The range check is skipped for the automatic first locate, so the in-range tip
                // can appear only after the user has tapped relocate at least once.
                if (relocateCount > 0) {
                    checkInCompanyRange();
                }
                TrackUtils.reportSimple("signcorrectpositionlocationok");
            }
        });
    }

    /**
     * Non-sign variant: it only recenters and reloads the list, and leaves latestLocation and the
     * range tip alone.
     */
    private void locateForNormal() {
        LocationHelper.getInstance(this).requestLocation(new LocationResultHandler() {
            @Override
            public void onLocationFailed(@NonNull LocationClient client, int errorCode, @NonNull LocationError errorMessage, @Nullable String detailMessage) {
                if (!ActivityUtils.isActivityFinishing(CheckinSelectLocationActivity.this)) {
                    return;
                }
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                stopLocating();
            }

            @Override
            protected void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation location) {
                if (!ActivityUtils.isActivityFinishing(CheckinSelectLocationActivity.this)) {
                    return;
                }
                stopLocating();

                selectedLocation = location;
                onLocationUpdated(location);
            }
        });
    }

    /**
     * A coordinate of exactly 0 on either axis is treated as no location, so a sign location at
     * latitude 0 does not trigger the initial search.
     */
    private boolean hasSignLocation() {
        return signLocation != null && signLocation.getLatitude() != 0 && signLocation.getLongitude() != 0;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras are cast without checks, so the caller must put a KDLocation and a list of
        // CompanyLocation under these keys, or null.
        signLocation = (KDLocation) intent.getSerializableExtra("sign_location");
        companyLocations = (List<CheckinUserSignConfig.CompanyLocation>) intent.getSerializableExtra("company_location");
        // The sign location doubles as the initial search center and as the location passed to the
        // search screen.
        selectedLocation = signLocation;
        // Runs before screenResolution is assigned; isSmallScreen fills it in itself when it is
        // null.
        smallScreen = isSmallScreen();
        screenResolution = SystemUtils.DisplayUtils.getScreenSize();

        fromWhere = intent.getStringExtra("fromwhere");
        // The searcher is built here, but its callbacks touch views found later in findViews. They
        // only run after a search, which happens after onCreate has found those views.
        poiSearcher = new PoiSearcher(this, new PoiSearcher.PoiSearchListener() {
            @Override
            public void onError(int rCode, String rMessage, int loadType) {
                if (!ActivityUtils.isActivityFinishing(CheckinSelectLocationActivity.this))
                    return;
                loadingLayout.setVisibility(View.GONE);
                loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                // For loadType 0 the failure gets a long toast and the end-of-list text; for
                // loadType 1 only the footer text is cleared.
                if (loadType == 0) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.get_near_build_fail), Toast.LENGTH_LONG);
                    loadMoreFooter.setText(getString(R.string.ext_155));
                } else if (loadType == 1) {
                    loadMoreFooter.setText("");
                }
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResult(int count, List<KDLocation> poiItemList, int loadType) {
                if (!ActivityUtils.isActivityFinishing(CheckinSelectLocationActivity.this)) {
                    return;
                }
                poiCount = count;
                loadingLayout.setVisibility(View.GONE);
                loadingDetailMapLayout.setVisibility(View.GONE);
                // The list from the callback replaces poiList outright and is handed to the
                // adapter whole, so the searcher's list is what the adapter shows.
                poiList = poiItemList;
                if (loadType == 0) {
                    loadMoreFooter.setState(LoadMoreView.LoadState.Idle);
                    // For loadType 0, the footer is set to the end state once the list holds at
                    // least the reported total. For example, with count 8 and 8 items no further
                    // page is offered.
                    if (poiList != null && poiList.size() >= poiCount) {
                        loadMoreFooter.setText(getString(R.string.ext_155));
                        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                    }
                } else if (loadType == 1) {
                    if (poiList != null && !poiList.isEmpty()) {
                        loadMoreFooter.setText(getString(R.string.ext_155));
                        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                    }
                }
                locationAdapter.setItems(poiList);
                locationAdapter.setIndex(index);
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void finishWithCapture() {
        finishWithResult(null, true, null);
    }

    private boolean isSmallScreen() {
        if (screenResolution == null) {
            screenResolution = SystemUtils.DisplayUtils.getScreenSize();
        }
        // Compares pixel area, not either side alone. For example, 600 x 600 = 360000 is below the
        // threshold and counts as small.
        return screenResolution[0] * screenResolution[1] < screenSize;
    }

    private void searchPoi(KDLocation location, boolean needShowProgressBar) {
        poiSearcher.search(location, "", pageIndex, pageSize, needShowProgressBar);
    }

    /**
     * Tests latestLocation against each company circle and stops at the first hit. A null or empty
     * company list leaves inRange false, so no tip is shown.
     */
    private void checkInCompanyRange() {
        boolean inRange = false;
        if (null != companyLocations && companyLocations.size() > 0) {
            for (CheckinUserSignConfig.CompanyLocation cl : companyLocations) {
                LatLng center = new LatLng(cl.mLat, cl.mLon);
                // latestLocation is set only in the sign-mode receive callback, which calls this
                // method afterwards, so it is non-null whenever this line runs.
                inRange = CheckinUtils.isWithinRadius(new LatLng(latestLocation.getLatitude(), latestLocation.getLongitude()), center, cl.mRadius);
                if (inRange) {
                    break;
                }
            }
        }
        if (inRange) {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Empties the list in place, or creates one, so the old results disappear at once while the
     * new search runs with its progress shown.
     */
    private void resetPoiList(KDLocation location) {
        if (poiList == null) {
            poiList = new ArrayList<>();
        } else {
            poiList.clear();
        }
        locationAdapter.setItems(poiList);
        locationAdapter.setIndex(index);

        loadingLayout.setVisibility(View.VISIBLE);
        loadMoreFooter.setText("");
        searchPoi(location, true);
    }

    private void onLocationUpdated(KDLocation location) {
        // A new center means new results, so paging restarts at the first page before resetPoiList
        // issues the search.
        pageIndex = 1;

        updateMapCenter(location);
        resetPoiList(location);
    }

    /**
     * Unlike updateMapCenter, this has no null check on mapController, so it must run after
     * initMap, as onCreate arranges.
     */
    private void centerMapOn(KDLocation location) {
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());

        CheckinAMapCtrl.Builder builder = new CheckinAMapCtrl.Builder();
        builder.withCenter(center);
        mapController.updateParams(builder);
        mapController.resetCamera();
    }

    private void updateMapCenter(KDLocation location) {
        if (null != mapController) {
            LatLng center = new LatLng(location.getLatitude(), location.getLongitude());

            CheckinAMapCtrl.Builder builder = new CheckinAMapCtrl.Builder();
            builder.withCenter(center);
            mapController.updateParams(builder);
            mapController.resetCamera();
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.iv_mapview);
        mapView.onCreate(savedInstanceState);

        // The controller is built with only the activity; its center is supplied later through
        // updateParams before each resetCamera.
        mapController = new CheckinAMapCtrl.Builder()
                .withActivity(this)
                .build();
        mapController.bindMapView(mapView);
    }

    public void findViews() {
        relocationButton = (ImageView) findViewById(R.id.iv_checkin_relocation);

        listAddress = (ListView) findViewById(R.id.list_address);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingDetailMapLayout = (LinearLayout) findViewById(R.id.loading_detail_map);

        selectionCheckText = (TextView) findViewById(R.id.tv_selection_check);
        selectionCheckLayout = (RelativeLayout) findViewById(R.id.layout_selection_check);

        searchEdit = (TextView) findViewById(R.id.txtSearchedit);

        wifiTipsText = (TextView) findViewById(R.id.tv_tips_wifi);
        signInnerTipsText = (TextView) findViewById(R.id.tv_tips_sign_inner);
        signInnerClickText = (TextView) findViewById(R.id.tv_tips_sign_inner_click);

        tipsLayout = (RelativeLayout) findViewById(R.id.rl_checkin_tips);
    }

    public void initViews() {
        loadingLayout.setVisibility(View.VISIBLE);
        searchEdit.setHint(R.string.ext_158);
        loadMoreFooter = new LoadMoreView(this);
        loadMoreFooter.getView().setBackgroundColor(getResources().getColor(R.color.fc2));
        // The footer is not selectable. Its row position equals poiList.size(), which the
        // item-click listener rejects through its bounds check.
        listAddress.addFooterView(loadMoreFooter.getView(), null,
                false);

        // The capture-photo option exists only when the screen was opened with fromwhere set to
        // fromsign.
        if (!"fromsign".equals(fromWhere)) {
            selectionCheckLayout.setVisibility(View.GONE);
        }
    }

    public void bindListeners() {
        listAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on the footer row and on any position outside the current list.
                if (position < poiList.size()) {
                    index = position;
                    locationAdapter.setIndex(position);
                    locationAdapter.notifyDataSetChanged();
                }
            }
        });

        // This tip is shown by the handler only after checkInCompanyRange has run on a received
        // fix, so latestLocation is set when it can be tapped.
        signInnerClickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();

                latestLocation.getLatitude();
                data.putExtra("sign_in_lon", latestLocation.getLongitude());
                data.putExtra("sign_in_lat", latestLocation.getLatitude());
                data.putExtra("sign_in", 1);

                setResult(RESULT_OK, data);
                finish();
            }
        });

        relocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ++relocateCount;
                // From the third relocation on, the Wi-Fi tip appears if Wi-Fi is off. Taps below
                // three never show it.
                if (relocateCount >= 3) {
                    if (!WifiUtils.isWifiEnabled(CheckinSelectLocationActivity.this)) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        wifiTipsText.setVisibility(View.VISIBLE);
                        signInnerTipsText.setVisibility(View.GONE);
                        signInnerClickText.setVisibility(View.GONE);
                    }
                }
                // Stopping first cancels any request already in flight before a new one starts and
                // a new progress dialog is created.
                stopLocating();
                startLocating();
                TrackUtils.reportSimple("signcorrectposition");
            }
        });

        selectionCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSigninOutsidePhoto();
                finishWithCapture();
                TrackUtils.reportSimple("signselectpic");
            }
        });

        listAddress.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (SessionConfig.isNetworkAvailable()) {
                    // Loads the next page only when no load is running, the end has not been
                    // reached, the list holds real rows beyond headers and footers, fewer than
                    // poiCount items are loaded, and the last visible row is within 7 of the end.
                    // For example, with 21 rows, first visible 10 and 5 visible, 15 >= 14 passes.
                    if ((loadMoreFooter.getState() != LoadMoreView.LoadState.Loading)
                            && loadMoreFooter.getState() != LoadMoreView.LoadState.TheEnd
                            && ((firstVisibleItem + visibleItemCount >= totalItemCount - (pageSize - loadThreshold))
                            && (totalItemCount != 0)
                            && (totalItemCount != listAddress.getHeaderViewsCount()
                            + listAddress.getFooterViewsCount()))
                            && (locationAdapter.getCount() < poiCount)) {
                        loadNextPage();
                    }
                }
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen needs a center, so the tap does nothing until a sign location
                // or a fix exists.
                if (selectedLocation != null) {
                    TrackUtils.reportSigninOutsideSearch();
                    Intent intent = SearchLocationActivityV2.createIntent(CheckinSelectLocationActivity.this, selectedLocation, false);
                    // Request code 1 is what onActivityResult matches to return the searched
                    // location directly.
                    startActivityForResult(intent, 1);
                    TrackUtils.reportSimple("selectionsearch");
                }
            }
        });
    }

    public void startLocating() {
        // Without a network only a toast is shown; no dialog is created and no locating starts.
        if (!CursorUtils.NetworkHelper.isNetworkAvailable()) {
            ToastUtils.showShortToast(this, getString(R.string.ext_159));
        } else {
            progressDialog = new LoadingDialog(this, R.style.v9DialogStyle);
            progressDialog.setMessage(getString(R.string.ext_160));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Cancelling the dialog also stops the location request, so a late fix does not reload
            // the list after the user backed out.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    stopLocating();
                    selectionCheckText.setEnabled(true);
                }
            });

            if ("fromsign".equals(fromWhere)) {
                locateForSign();
            } else {
                locateForNormal();
            }
        }
    }

    public void stopLocating() {
        LocationHelper.getInstance(this).stopLocation();
    }

    /**
     * The caller reads the chosen location, the sign and the capture flag from these extras; the
     * capture path passes null for both objects.
     */
    public void finishWithResult(Sign sign, boolean capture, KDLocation location) {
        Intent data = new Intent();
        data.putExtra("location", location);
        data.putExtra("sign", sign);
        data.putExtra("capyure", capture);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTextColor(R.color.black);
        titleBar.setRightBtnTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);
        titleBar.setLeftBtnText(getString(R.string.cancel));
        titleBar.setRightBtnText(getString(R.string.confirm));
        titleBar.setTopTitle(R.string.ext_156);

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // The cancel path still returns an intent, with sign_cancel set to 1, so the
                // caller can tell an explicit cancel from other exits.
                data.putExtra("sign_cancel", 1);
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });

        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackUtils.reportSigninOutsideConfirm();
                // Confirming does nothing while the list is empty or the stored index is past its
                // end, so the screen stays open.
                if (null != poiList && poiList.size() > index) {

                    finishWithResult(null, false, poiList.get(index));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 1:
                    // A location picked on the search screen is returned as the final result
                    // without going back to this list.
                    finishWithResult(null, false, (KDLocation) data
                            .getSerializableExtra("location_data"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_select_location);

        initTitleBar(this);
        // Must run before initViews, which reads fromWhere, and before the map and list are filled
        // from signLocation.
        readIntentExtras();
        findViews();
        initViews();
        bindListeners();

        // The adapter is created after the listeners are bound; those listeners only use it once
        // the user interacts, after setAdapter below.
        locationAdapter = new LocationAdapter(this);
        locationAdapter.setIndex(index);
        listAddress.setAdapter(locationAdapter);

        initMap(savedInstanceState);

        // Without a usable sign location, the list stays in its loading state until the user
        // relocates or searches.
        if (hasSignLocation()) {
            resetPoiList(signLocation);
            centerMapOn(signLocation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it is not left attached to a destroyed window, and stops
        // locating so no callback arrives afterwards.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        stopLocating();
    }
}
