/*
 * Lets the user pick a location from the points of interest near the centre of an AMap map. Each
 * time the camera stops moving, the centre is published to centerLocation, whose observer runs a
 * 500 m POI search and fills the list. The first result is preselected through selectedPoi, and
 * changing that value redraws the rows so the highlight follows it. The starting centre comes from
 * the passed-in location, from a device fix, or from a result picked in the search screen. The
 * title bar's right button returns the selected POI as the activity result.
 */
package com.galvonex.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.checkin.CheckinLocationUtils;
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
import com.galvonex.ui.view.BaseEndlessAdapter;
import com.galvonex.ui.view.BaseRecyclerAdapter;
import com.galvonex.utils.StatusBarStyler;

/**
 * Map-plus-list picker screen; also serves as the paging listener for the adapter's scroll-driven
 * "load more".
 */
public class SelectLocationActivityV2 extends SwipeBackActivity implements BaseEndlessAdapter.OnLoadMoreListener {
    private SelectLocationActivityV2 self = this;

    private MapView mapView;
    private AMap aMap;

    private RecyclerView recyclerView;
    private PoiAdapter poiAdapter;

    /**
     * Location passed in by the caller; null means the device position is located instead.
     */
    private KDLocation initLocation;
    /**
     * The current map centre. It is set only when a camera move finishes, and every new value
     * starts a fresh first-page search.
     */
    private MutableLiveData<KDLocation> centerLocation = new MutableLiveData<>();
    /**
     * Bounce animation for the centre pin, replayed each time the camera settles.
     */
    private ObjectAnimator pinAnimator;
    /**
     * POI whose row is highlighted and which is returned when the user confirms.
     */
    private MutableLiveData<PoiItem> selectedPoi = new MutableLiveData<>();

    /**
     * When false, the map touch mask stays visible, and a place picked in the search screen is
     * returned at once instead of being shown on the map.
     */
    private boolean allowFullMap;

    /**
     * The extra keys here must match the ones read in onCreate.
     */
    public static Intent createIntent(Context context, KDLocation location, boolean allowFullScreen) {
        Intent intent = new Intent(context, SelectLocationActivityV2.class);
        intent.putExtra("init_location", location);
        intent.putExtra("allow_full_map", allowFullScreen);

        return intent;
    }

    @Override
    public void onLoadMore(int page) {
        poiAdapter.showLoading();
        searchPois(centerLocation.getValue(), page, 10, new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int statusCode) {
                if (statusCode == 0 || statusCode == 1000) {
                    if (result == null || result.getPois() == null) {
                        poiAdapter.showLoadError();
                        return;
                    } else {
                        poiAdapter.onPageLoaded(1, result.getPois());
                    }
                } else {
                    poiAdapter.showLoadError();
                }
            }

            @Override
            public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

            }
        });
    }

    // Searches POIs of the listed categories within 500 m of the given location
    private void searchPois(KDLocation location, int page, int count, PoiSearch.OnPoiSearchListener listener) {
        PoiSearch.Query query = new PoiSearch.Query(
                "",
                "汽车|摩托车|餐饮|购物|生活|体育|休闲|医疗|保健|住宿|酒店|风景名胜|商务|政府机构|社会团体|科教|文化|交通|学校|商场|医院|金融|保险|公司|企业|道路附属|地名|地址|公共设施|楼宇|产业园|住宅|商务楼宇|美食|购物|机构团体",
                "");
        query.setPageNum(page);
        query.setPageSize(count);

        PoiSearch poiSearch = new PoiSearch(this, query);
        // Limits results to a circle of 500 metres around the centre.
        poiSearch.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(location.getLatitude(), location.getLongitude()),
                500
        ));
        poiSearch.setOnPoiSearchListener(listener);
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the search screen started by openSearch; the permission request
        // reuses 100, but its result arrives in onRequestPermissionsResult instead.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            KDLocation location = (KDLocation) data.getSerializableExtra("location_data");
            if (location != null) {
                // Moving the camera makes the map settle again, which updates centerLocation and
                // triggers a new search around the picked place.
                if (allowFullMap) {
                    moveCameraTo(location);
                } else {
                    finishWithLocation(location);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location_v2);

        initTitleBar(this);

        // Makes the status bar transparent with dark icons; the insets listener in setupTitleBar
        // then pads the title bar below it.
        StatusBarStyler styler = new StatusBarStyler();
        styler.setStatusBarMode(1);
        styler.setStatusBarColor(Color.TRANSPARENT);
        styler.setDarkStatusBar(true);
        styler.applyStyle(getWindow());

        initLocation = (KDLocation) getIntent().getSerializableExtra("init_location");
        allowFullMap = getIntent().getBooleanExtra("allow_full_map", false);

        mapView = (MapView) findViewById(R.id.map_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        View searchBar = findViewById(R.id.search_bar);
        View mapTouchMask = findViewById(R.id.view_map_touch_mask);
        TextView tvSearchEdit = (TextView) findViewById(R.id.txtSearchedit);
        View pinView = findViewById(R.id.iv_pin_point);

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // The mask is shown only when full-map use is not allowed.
        mapTouchMask.setVisibility(allowFullMap ? View.GONE : View.VISIBLE);

        tvSearchEdit.setHint(R.string.ext_158);

        // Pin rises 24 dp and falls back to rest, over 600 ms in total.
        pinAnimator = ObjectAnimator.ofFloat(pinView, "translationY", 0, 0 - DensityUtils.dipToPx(this, 24), 0);
        pinAnimator.setDuration(600);

        // The MapView needs every lifecycle call forwarded; onCreate must come before getMap.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (pinAnimator.isStarted()) {
                    pinAnimator.end();
                }
                pinAnimator.start();

                KDLocation location = new KDLocation(
                        cameraPosition.target.latitude,
                        cameraPosition.target.longitude
                );

                // Turns every settled camera position into a new search through the centerLocation
                // observer.
                centerLocation.setValue(location);
            }
        });

        poiAdapter = new PoiAdapter();
        // Start page 0 and page size 10 match the page and count passed to searchPois.
        poiAdapter.setStartPage(0);
        poiAdapter.setPageSize(10);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(poiAdapter.getScroller(this));
        recyclerView.setAdapter(poiAdapter);

        // Without a passed-in location, the map waits for a device fix. If permission is missing
        // it is requested on Android M and later; on older versions no request is made and the map
        // keeps its default view.
        if (initLocation == null) {
            if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                startLocating();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            }
        } else {
            moveCameraTo(initLocation);
        }

        // Registered after the initial camera move; the list stays empty until the camera first
        // settles and a centre exists.
        centerLocation.observe(this, new Observer<KDLocation>() {
            @Override
            public void onChanged(@Nullable KDLocation location) {
                poiAdapter.showLoading();
                searchPois(location, 0, 10, new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult result, int statusCode) {
                        // Status 0 or 1000 is treated as success; anything else shows the error
                        // row.
                        if (statusCode == 0 || statusCode == 1000) {
                            if (result == null || result.getPois() == null) {
                                poiAdapter.showLoadError();
                                return;
                            } else {
                                // An empty result leaves the previous selection unchanged,
                                // although the list itself is replaced.
                                if (result.getPois().size() > 0) {
                                    selectedPoi.setValue(result.getPois().get(0));
                                }
                                // Jumps back to the top because page 0 replaces the list for the
                                // new centre.
                                recyclerView.scrollToPosition(0);
                                poiAdapter.onPageLoaded(0, result.getPois());
                            }
                        } else {
                            poiAdapter.showLoadError();
                        }
                    }

                    @Override
                    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

                    }
                });
            }
        });

        // Redraws every row so the highlight moves from the old selection to the new one.
        selectedPoi.observe(this, new Observer<PoiItem>() {
            @Override
            public void onChanged(@Nullable PoiItem item) {
                poiAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the location request that startLocating may have begun.
        LocationHelper.getInstance(this).stopLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Ends the pin bounce so it does not keep running while the screen is paused.
        if (pinAnimator.isStarted()) {
            pinAnimator.end();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // An empty grant array counts as a denial. On denial, a dialog that can't be dismissed
            // is shown, and its OK button closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ext_483);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Does nothing until the map has settled at least once, because the search screen needs a
     * centre.
     */
    private void openSearch() {
        if (centerLocation.getValue() != null) {
            Intent intent = SearchLocationActivityV2.createIntent(this, centerLocation.getValue(), allowFullMap);
            startActivityForResult(intent, 100);
        }
    }

    private void startLocating() {
        // Each fix received moves the camera, and the resulting settle updates the centre and the
        // list. A failed fix is ignored, so the map keeps its current view.
        LocationHelper.getInstance(this).startLocation(new LocationResultHandler() {
            @Override
            protected void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation location) {
                moveCameraTo(location);
            }

            @Override
            public void onLocationFailed(@NonNull LocationClient client, int type, @NonNull LocationError error, @Nullable String message) {

            }
        });
    }

    private void moveCameraTo(KDLocation location) {
        // Centres on the location at zoom 17, with no tilt and no rotation.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(
                        new LatLng(location.getLatitude(), location.getLongitude()),
                        17,
                        0,
                        0
                ));
        aMap.moveCamera(update);
    }

    private void confirmSelection() {
        // With nothing selected, for example before any search has returned a result, the confirm
        // button does nothing.
        PoiItem item = selectedPoi.getValue();
        if (item != null) {
            KDLocation location = CheckinLocationUtils.fromPoiItem(item);
            finishWithLocation(location);
        }
    }

    private void finishWithLocation(KDLocation location) {
        // Returns the location to the caller under the "location" extra with RESULT_OK, then
        // closes the screen.
        Intent intent = new Intent();
        intent.putExtra("location", location);
        setResult(Activity.RESULT_OK, intent);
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
        titleBar.setRightBtnText(getString(android.R.string.ok));
        titleBar.setTopTitle(R.string.chat_select_location_title);

        // The left button cancels without setting a result.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        // Because the status bar is transparent, the title bar's parent is padded by the top
        // system inset so its content sits below the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(titleBar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                ((ViewGroup) v.getParent()).setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets;
            }
        });
    }

    /**
     * List of POIs backed by the base adapter's data and paging. Each row shows its name, a joined
     * address, and a selection marker.
     */
    class PoiAdapter extends BaseRecyclerAdapter<PoiItem> {

        @Override
        public int getDataViewType(int position) {
            // Every data row uses a single view type.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_location_item, parent, false);
            return new PoiViewHolder(v);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            PoiViewHolder poiHolder = (PoiViewHolder) holder;
            poiHolder.bindItem(position);
        }

        class PoiViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView addressView;
            View selectAreaView;

            PoiViewHolder(View itemView) {
                super(itemView);

                itemView.findViewById(R.id.iv_loc).setVisibility(View.GONE);
                titleView = itemView.findViewById(R.id.tv_feature);
                addressView = itemView.findViewById(R.id.tv_address);
                selectAreaView = itemView.findViewById(R.id.select_area);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the row's current layout position to choose the POI, then stores it
                        // in selectedPoi, which redraws the list.
                        PoiItem item = data.get(getLayoutPosition());
                        selectedPoi.setValue(item);
                    }
                });
            }

            /**
             * Fills one row from data at the given position.
             */
            void bindItem(int position) {
                PoiItem item = data.get(position);
                titleView.setText(item.getTitle());

                // Joins province, city and snippet without separators and skips empty parts; "A",
                // "", "C" gives "AC".
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(item.getProvinceName())) {
                    sb.append(item.getProvinceName());
                }
                if (!TextUtils.isEmpty(item.getCityName())) {
                    sb.append(item.getCityName());
                }
                if (!TextUtils.isEmpty(item.getSnippet())) {
                    sb.append(item.getSnippet());
                }
                addressView.setText(sb.toString());

                // Rows are matched to the selection by POI id rather than by object, so the
                // highlight survives a reload that returns new PoiItem objects. INVISIBLE keeps
                // the row layout the same when the marker is hidden.
                if (selectedPoi.getValue() != null && selectedPoi.getValue().getPoiId().equals(item.getPoiId())) {
                    selectAreaView.setVisibility(View.VISIBLE);
                } else {
                    selectAreaView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
