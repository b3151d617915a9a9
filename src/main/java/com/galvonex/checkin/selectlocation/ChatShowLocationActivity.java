/*
 * Shows a location received in chat on a map, lets the user fetch their own current position, and
 * hands the point to an external navigation app. onCreate reads the KDLocation from the intent and
 * fills the title and address views. It then builds the chooser dialog and binds the map view to a
 * CheckinMapController. If the shared point has non-zero coordinates, the map is centred on it.
 * Finally, a location request starts that does not move the camera. Requests and their
 * cancellation share the TAG key on one TrisomicLocator, so stopLocating ends whatever request TAG
 * started. It runs on dialog cancel, in both callbacks and in onPause.
 */
package com.galvonex.checkin.selectlocation;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.hqy.yzj.R;
import com.melvenix.android.dailog.BottomIconListDialog;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.checkin.locationtrisomic.TrisomicLocator;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationResult;

import java.util.ArrayList;
import java.util.List;

public class ChatShowLocationActivity extends SwipeBackActivity {
    /**
     * Key passed to both requestLocation and stopLocation, pairing each stop with the request it
     * ends.
     */
    private final String TAG = getClass().getSimpleName();

    private MapView mapView = null;
    private CheckinMapController mapController = null;
    private TrisomicLocator locationLocator = new TrisomicLocator();

    private LoadingDialog progressDialog;
    private KDLocation location;
    private String mTitle;
    private String mContent;
    private TextView contentText;
    private TextView titleText5;
    private ImageView relocateButton;
    private TextView navigationButton;
    private BottomIconListDialog navigationChooser;

    /**
     * Dispatches on the string resource id that initViews attached to each chooser entry, not on
     * the list index, so reordering the entries keeps the mapping. Ids outside the three cases are
     * ignored.
     */
    private BottomIconListDialog.IconSelectedListener chooserListener = new BottomIconListDialog.IconSelectedListener() {
        @Override
        public void onIconSelected(int index, int iconId) {
            switch (iconId) {
                case R.string.chat_type_choose_location_amap_txt://高德地图
                    openAmapNavigation(location.getLatitude(), location.getLongitude(), mTitle);
                    break;
                case R.string.chat_type_choose_location_baidu_txt://百度地图
                    openBaiduNavigation(location.getLatitude(), location.getLongitude(), mTitle, mContent);
                    break;
                case R.string.chat_type_choose_location_tencent_txt://腾讯地图
                    openTencentNavigation(location.getLatitude(), location.getLongitude(), mTitle);
                    break;
            }
        }
    };


    /**
     * A latitude or longitude of exactly 0 counts as no location, so a point on the equator or
     * prime meridian is also treated as missing and onCreate leaves the map uncentred.
     */
    private boolean hasValidLocation() {
        return location != null && !(location.getLatitude() == 0 || location.getLongitude() == 0);
    }


    /**
     * The feature name becomes the displayed title and the address the body text. Both are later
     * reused as labels in the navigation URIs, so this must run before initViews and before the
     * chooser can be used.
     */
    private void loadLocationFromIntent() {
        Intent intent = getIntent();
        location = (KDLocation) intent.getSerializableExtra("show_location");
        mTitle = location.getFeatureName();
        mContent = location.getAddress();
    }


    /**
     * Builds a route-plan URI with the destination coordinates and name, restricted to the
     * com.autonavi.minimap package. If no installed activity resolves it,
     * AMapUtils.getLatestAMapApp is called instead, whereas the other two navigation methods do
     * nothing in that case.
     */
    private void openAmapNavigation(double lat, double lon, String mTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lon +"&dname=" + mTitle + "&dev=0&t=0"));
        if(intent.resolveActivity(getPackageManager())!=null) {
            startActivity(intent);
        }else {
            AMapUtils.getLatestAMapApp(getApplicationContext());
        }

    }


    /**
     * Sends the point as a marker with title and content, asks for driving mode and declares the
     * coordinates as gcj02 so the receiving app reads them in that system. Without a resolving
     * activity nothing happens and the user gets no feedback.
     */
    private void openBaiduNavigation(double lat, double lon, String mTitle, String mContent) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("baidumap://map/marker?location=").append(lat).append(",").append(lon).
                append("&title=").append(mTitle).append("&content=").append(mContent).append
                ("&traffic=").append("off").append("&mode=driving").append("&coord_type=gcj02");

        Uri uri = Uri.parse(stringBuffer.toString());
        Intent intent = new Intent();
        intent.setData(uri);
        if(intent.resolveActivity(getPackageManager())!=null){
            startActivity(intent);
        }
    }


    /**
     * Passes the title as the destination name and "lat,lon" as the destination coordinate of a
     * driving route. Like the marker variant, it is silently skipped when no app handles the URI.
     */
    private void openTencentNavigation(double lat, double lon, String mTitle) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse
                ("qqmap://map/routeplan?type=drive&to=" + mTitle + "&tocoord=" + lat + "," + lon));
        if(intent.resolveActivity(getPackageManager())!=null){
            startActivity(intent);
        }
    }


    /**
     * The builder carries only the target centre here. Both the marker and the camera move are
     * skipped while mapController is null, which is why onCreate calls initMap before this.
     */
    private void showLocationOnMap(KDLocation loc) {
        LatLng center = new LatLng(loc.getLatitude(), loc.getLongitude());

        CheckinMapController.Builder builder = new CheckinMapController.Builder();
        builder.setLocation(center);

        if (mapController != null) {
            mapController.showTarget(builder);
            mapController.moveToTarget();
        }

    }


    /**
     * isNeedImplicitInvoking decides whether a successful fix also moves the camera to the user's
     * position. onCreate passes false so the shared point stays in view, and the relocate button
     * passes true. Without network only a toast is shown, and neither a request nor a dialog is
     * started.
     */
    private void locateCurrentPosition(final boolean isNeedImplicitInvoking) {
        if (!CursorUtils.NetworkHelper.isNetworkAvailable()) {
            ToastUtils.showShortToast(this, getString(R.string.ext_159));
            return;
        }

        // A new dialog is created on every call and overwrites the field, so the callbacks below
        // dismiss whichever dialog is current.
        progressDialog = new LoadingDialog(this,
                R.style.v9DialogStyle);
        progressDialog.setMessage(getString(R.string.ext_160));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Touch-outside is disabled, so this fires on explicit cancels such as the back key, and
        // it also stops the pending location request.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();

                stopLocating();
            }
        });


        locationLocator.requestLocation(TAG, new TrisomicLocator.LocationCallback() {
            @Override
            public void onFailure(@NonNull LocationClient client, int status, @NonNull LocationError err, @Nullable String msg) {
                // UI work is skipped once the activity is finishing, because the callback can
                // arrive after the user has left the screen.
                if (!ActivityUtils.isActivityFinishing(ChatShowLocationActivity.this)) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    stopLocating();

                    TrackUtils.reportSimple("signcorrectpositionlocationfail");
                }
            }

            @Override
            public void onSuccess(@NonNull LocationClient client, @NonNull LocationResult result) {
                if (!ActivityUtils.isActivityFinishing(ChatShowLocationActivity.this)) {

                    // Stopped before handling the result so no further updates arrive for this
                    // request.
                    stopLocating();

                    // Same zero-coordinate rule as hasValidLocation. A result with a zero latitude
                    // or longitude draws nothing and reports no tracking event.
                    if (!(result.getLatitude() == 0 || result.getLongitude() == 0)) {
                        KDLocation loc = new KDLocation(result.getLatitude(), result.getLongitude());
                        loc.setProvince(result.getProvince());
                        loc.setCity(result.getCity());
                        loc.setDistrict(result.getDistrict());
                        loc.setStreet(result.getStreet());
                        loc.setFeatureName(result.getFeatureName());
                        loc.setAddress(result.getAddress());
                        loc.setDirection(result.getDirection());

                        LatLng center = new LatLng(result.getLatitude(), result.getLongitude());

                        // showMyLocation marks the user's own position, separate from the shared
                        // target drawn by showTarget.
                        if (mapController != null) {
                            CheckinMapController.Builder builder = new CheckinMapController.Builder();
                            builder.setLocation(center);
                            mapController.showMyLocation(builder);
                        }

                        // Only the relocate button path moves the camera. The initial request from
                        // onCreate just adds the marker.
                        if (mapController != null && isNeedImplicitInvoking) {
                            mapController.moveToMyLocation();
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        TrackUtils.reportSimple("signcorrectpositionlocationok");
                    }
                }
            }
        });
    }


    /**
     * Forwards the activity's saved state to the MapView, then creates the controller and binds it
     * to that view. The drawing calls in showLocationOnMap and in the location callback only act
     * once mapController is set here.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.iv_mapview);
        mapView.onCreate(savedInstanceState);

        CheckinMapController.Builder builder = new CheckinMapController.Builder();
        mapController = builder.setActivity(ChatShowLocationActivity.this).build();
        mapController.bindMapView(mapView);
    }

    /**
     * Must run after initViews, which looks up both buttons and creates navigationChooser.
     */
    public void bindListeners() {
        relocateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locateCurrentPosition(true);
                TrackUtils.reportSimple("signcorrectposition");
            }
        });
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationChooser.show();
            }
        });
    }


    public void stopLocating() {
        locationLocator.stopLocation(TAG);
    }


    /**
     * Styles the shared title bar and makes its top-left button close the screen.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTextColor(R.color.black);
        titleBar.setRightBtnTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);

        titleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);
        titleBar.setTopTitle(R.string.chat_show_location_title);

        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * mTitle and mContent must already be loaded, so loadLocationFromIntent precedes this call in
     * onCreate.
     */
    public void initViews() {

        titleText5 = (TextView) findViewById(R.id.tv_location_title);
        contentText = (TextView) findViewById(R.id.tv_location_content);

        titleText5.setText(mTitle);
        contentText.setText(mContent);

        relocateButton = (ImageView) findViewById(R.id.iv_checkin_relocation);
        navigationButton = (TextView) findViewById(R.id.tv_location_navigation);

        navigationChooser = new BottomIconListDialog(this);
        navigationChooser.setIconSelectedListener(chooserListener);

        // Each Pair holds a label string resource id and 0. The id is what chooserListener later
        // receives as iconId.
        List<Pair<Integer, Integer>> iconPair = new ArrayList<>();
        iconPair.add(0, new Pair<>(R.string.chat_type_choose_location_amap_txt, 0));
        iconPair.add(1, new Pair<>(R.string.chat_type_choose_location_baidu_txt, 0));
        iconPair.add(2, new Pair<>(R.string.chat_type_choose_location_tencent_txt, 0));

        navigationChooser.setIcons(iconPair);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_chat_show_location);
        initTitleBar(this);

        loadLocationFromIntent();
        initViews();
        bindListeners();
        initMap(savedInstanceState);

        if (hasValidLocation()) {
            showLocationOnMap(location);
        }
        // Always started, even when the shared location is invalid. It passes false so the camera
        // is not pulled away from the shared point.
        locateCurrentPosition(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Ends any running location request whenever the screen leaves the foreground. No automatic
     * restart follows, so a new fix only comes from the relocate button.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocating();
    }

}
