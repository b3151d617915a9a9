/*
 * Lets the user pick a location to send in a chat. On create it locates the device, centers the
 * map there and pages through nearby points of interest shown as a selectable list. Panning the
 * map, or returning from the search screen, retargets the map and restarts the search from page
 * one. Scrolling near the list's end requests the next page. Send hides the center pin, captures
 * the map, then crops and saves the capture as a JPEG and uploads it. A successful upload finishes
 * with the picked location, the selected row's address and the picture id, while poiList, index,
 * pickedLocation and progressDialog are shared across these callbacks.
 */
package com.galvonex.checkin.selectlocation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.locationtrisomic.TrisomicLocator;
import com.galvonex.checkin.util.FileUploadHelper;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationHelper;
import com.galvonex.location.LocationResult;
import com.galvonex.ui.activity.SearchLocationActivityV2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatSelectLocationActivity extends SwipeBackActivity implements AMap.OnCameraChangeListener, AMap.OnMapScreenShotListener {
    /**
     * The same tag is passed to requestLocation and stopLocation, so a stop call matches the
     * request started by requestLocationCorrection.
     */
    private final String TAG = getClass().getSimpleName();
    private ListView addressList;
    private LoadMoreView loadMoreFooter;
    private LocationAdapter addressAdapter;
    private LinearLayout loadingLayout;
    private LinearLayout loadingMapLayout;
    private TextView searchEdit;
    /**
     * Selected row of the address list; starts at 0 so the first result counts as selected, and is
     * handed to the adapter and to finishWithResult.
     */
    private int index = 0;
    /**
     * One-based page number; restartSearch sets it back to 1 and loadNextPage increments it before
     * searching.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Used with pageSize in onScroll: with 10 and 3 the next page is requested once the last
     * visible position is within 7 of totalItemCount.
     */
    private int preloadThreshold = 3;
    private KDLocation searchLocation;

    /**
     * Replaced by the searcher's result list on each result rather than appended to; startSearch
     * clears it before a new search.
     */
    private List<KDLocation> poiList = new ArrayList<>();
    /**
     * Total count reported by the last result; onScroll compares the adapter count with it to
     * decide whether more pages remain.
     */
    private int poiCount = 0;
    private LoadingDialog progressDialog;
    private MapView mapView = null;
    private CheckinMapController mapController = null;
    private ImageView centerPin = null;
    private TrisomicLocator locationManager = new TrisomicLocator();
    /**
     * Location returned on send; set by a location fix, by a search-screen result or by the map
     * center after panning.
     */
    private KDLocation pickedLocation;
    private FileUploadHelper picUploader = new FileUploadHelper();
    private PoiSearcher poiSearcher;

    /**
     * 加载下一分页数据。
     */
    private void loadNextPage() {
        // Setting Loading first makes onScroll's guard ignore further scroll events, so one page
        // is not requested twice.
        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
        pageIndex++;
        searchPoi(this.searchLocation, false);
    }

    /**
     * 执行定位纠偏处理。
     */
    private void requestLocationCorrection() {
        // Each callback first checks whether the activity is finishing, since results can arrive
        // after the screen has been closed.
        locationManager.requestLocation(TAG, new TrisomicLocator.LocationCallback() {
            @Override
            public void onSuccess(@NonNull LocationClient locationClient, @NonNull LocationResult location) {
                //检查界面是否还可用
                if (com.melvenix.android.util.ActivityUtils.isActivityFinishing(ChatSelectLocationActivity.this)) {
                    return;
                }
                // Location is stopped on the first result whether or not its coordinates are
                // usable.
                stopLocating();

                //返回的经纬度有可能为0
                if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                    KDLocation kdLocation = new KDLocation(location.getLatitude(), location.getLongitude());
                    kdLocation.setProvince(location.getProvince());
                    kdLocation.setCity(location.getCity());
                    kdLocation.setDistrict(location.getDistrict());
                    kdLocation.setStreet(location.getStreet());
                    kdLocation.setFeatureName(location.getFeatureName());
                    kdLocation.setAddress(location.getAddress());
                    kdLocation.setDirection(location.getDirection());

                    pickedLocation = kdLocation;
                    // searchLocation stays null until a fix or search result exists, and the
                    // search box click does nothing while it is null.
                    searchLocation = pickedLocation;//设置搜索关键字为当前的位置
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (mapController != null) {
                        mapController.setTargetLocation(latLng);
                        mapController.moveToTarget();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The dialog is dismissed before the page-one search starts around the fix.
                    restartSearch(pickedLocation);
                    TrackUtils.reportSimple("signcorrectpositionlocationok");
                } else if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull LocationClient locationClient, int i, @NonNull LocationError locationError, @Nullable String s) {
                //检查界面是否还可用
                if (com.melvenix.android.util.ActivityUtils.isActivityFinishing(ChatSelectLocationActivity.this)) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                stopLocating();
                TrackUtils.reportSimple("signcorrectpositionlocationfail");
            }
        });

    }

    /**
     * 初始化Poi检索器。
     */
    private void initPoiSearch() {
        poiSearcher = new PoiSearcher(this, new PoiSearcher.PoiSearchListener() {
            @Override
            public void onResult(int count, List<KDLocation> resultList, int pageFlag) {
                //检查界面是否还可用
                if (com.melvenix.android.util.ActivityUtils.isActivityFinishing(ChatSelectLocationActivity.this)) {
                    return;
                }

                poiCount = count;
                loadingLayout.setVisibility(View.GONE);
                loadingMapLayout.setVisibility(View.GONE);
                poiList = resultList;
                // For pageFlag 0 the footer goes Idle, then TheEnd if the list already holds the
                // total: count 8 with 8 results ends paging, count 25 with 10 results leaves it
                // Idle. For pageFlag 1, any non-empty list ends paging.
                if (pageFlag == 0) {
                    loadMoreFooter.setState(LoadMoreView.LoadState.Idle);
                    if (poiList != null
                            && poiList.size() >= poiCount) {
                        loadMoreFooter.setText(getString(R.string.ext_155));
                        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                    }
                } else if (pageFlag == 1 && (poiList != null && !poiList.isEmpty())) {
                    loadMoreFooter.setText(getString(R.string.ext_155));
                    loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                }
                // The adapter gets the whole list plus the stored index, so the selected position
                // survives a reload.
                addressAdapter.setItems(poiList);
                addressAdapter.setIndex(index);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(int errorNo, String errorMsg, int pageFlag) {
                //检查界面是否还可用
                if (com.melvenix.android.util.ActivityUtils.isActivityFinishing(ChatSelectLocationActivity.this)) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // Any error sets TheEnd, which stops onScroll from requesting more pages; only
                // pageFlag 0 also shows a toast.
                loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                if (pageFlag == 0) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.get_near_build_fail), 1);
                    loadMoreFooter.setText(getString(R.string.ext_155));
                } else if (pageFlag == 1) {
                    loadMoreFooter.setText("");
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 启动Poi检索。
     *
     * @param location  搜索的目标区域。
     * @param firstPage 是否第一次检索。
     */
    private void searchPoi(KDLocation location, boolean firstPage) {
        // The keyword is always empty, so results depend only on the location and the current
        // pageIndex.
        poiSearcher.search(location, "", pageIndex, pageSize, firstPage);
    }

    /**
     * 开始位置点搜索相关的工作。
     *
     * @param loc 搜索中心点的地理位置。
     */
    private void startSearch(KDLocation loc) {
        // Emptying the list and giving it to the adapter clears the shown rows; the loading layout
        // stays visible until onResult or onError hides it.
        if (poiList == null) {
            poiList = new ArrayList<KDLocation>();
        } else {
            poiList.clear();
        }
        addressAdapter.setItems(poiList);
        addressAdapter.setIndex(index);
        loadingLayout.setVisibility(View.VISIBLE);
        loadMoreFooter.setText("");
        searchPoi(loc, true);
    }

    /**
     * 重启位置点搜索相关的工作。
     *
     * @param loc 搜索的目标区域。
     */
    private void restartSearch(KDLocation loc) {
        // Resetting is needed because loadNextPage only increments pageIndex, so a new center
        // would otherwise start from a later page.
        pageIndex = 1;
        startSearch(loc);
    }

    /**
     * 初始化地图模块。
     *
     * @param savedInstanceState 应用先前保存的实例数据。
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.iv_mapview);
        // The MapView receives the saved state before the controller binds to it.
        mapView.onCreate(savedInstanceState);
        mapController = new CheckinMapController.Builder().setActivity(this).build();
        mapController.bindMapView(mapView);
        // This listener drives onCameraChangeFinish, which restarts the search around the new map
        // center.
        mapController.setOnCameraChangeListener(this);//设置监听事件
    }

    /**
     * 查找相关的控件。
     */
    public void findViews() {
        // List Address View
        addressList = (ListView) findViewById(R.id.list_address);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingMapLayout = (LinearLayout) findViewById(R.id.loading_detail_map);

        // SearchBox
        searchEdit = (TextView) findViewById(R.id.txtSearchedit);
    }

    public void setupViews() {
        loadingLayout.setVisibility(View.VISIBLE);
        searchEdit.setHint(R.string.ext_158);
        loadMoreFooter = new LoadMoreView(this);
        loadMoreFooter.setTextColor(getResources().getColor(R.color.fc2));
        // The footer is added as not selectable; onScroll subtracts header and footer counts to
        // detect an otherwise empty list.
        addressList.addFooterView(loadMoreFooter.getView(), null, false);
        centerPin = (ImageView) findViewById(R.id.iv_checkin_select_location);
    }

    public void setListeners() {
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View iitemView, int position, long id) {
                // The footer row sits at position poiList.size(), so this check ignores taps on
                // it.
                if (position < poiList.size()) {
                    index = position;
                    addressAdapter.setIndex(index);
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });
        addressList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // No page loading is triggered by scrolling while offline.
                if (!SessionConfig.isNetworkAvailable()) {
                    return;
                }
                if (loadMoreFooter.getState() == LoadMoreView.LoadState.Loading
                        || loadMoreFooter.getState() == LoadMoreView.LoadState.TheEnd) {
                    return;
                }
                // Example with pageSize 10 and threshold 3: the right side is totalItemCount minus
                // 7, so with 10 rows plus footer (11) loading starts when firstVisibleItem +
                // visibleItemCount reaches 4.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - (pageSize - preloadThreshold)) {
                    // Skips when the list holds only header and footer views, for example before
                    // the first result.
                    if (totalItemCount == 0
                            || totalItemCount == addressList.getHeaderViewsCount()
                            + addressList.getFooterViewsCount()) {
                        return;
                    }
                    // 大于当前界面能显示的个数才必然有其他页需要加载
                    if (addressAdapter.getCount() >= poiCount) {
                        return;
                    }
                    loadNextPage();
                }
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchLocation != null) {
                    TrackUtils.reportSigninOutsideSearch();
                    // Request code 1 is the one onActivityResult accepts.
                    Intent intent = SearchLocationActivityV2.createIntent(ChatSelectLocationActivity.this, searchLocation, true);
                    startActivityForResult(intent, 1);
                    TrackUtils.reportSimple("selectionsearch");
                }
            }
        });

        //定义图片上传器的回调
        picUploader.setCallback(new FileUploadHelper.UploadCallback() {
            @Override
            public void onUploadSucceeded(String picId) {
                //首先关闭进度提示
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                TrackUtils.reportSigninOutsideConfirm();
                // Returns the picked location together with the row currently selected in the
                // list.
                finishWithResult(pickedLocation, picId, index);
            }

            @Override
            public void onUploadFailed() {
                //首先关闭进度提示
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils.showShortToastById(ChatSelectLocationActivity.this, R.string.chat_select_location_send_pic_failed);
            }
        });
    }

    /**
     * 定位当前位置，并且进行纠偏处理。
     */
    public void locateCurrentPosition() {

        // Without a connection only a toast is shown: no dialog and no location request, so no
        // search starts from here.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortToast(this, getString(R.string.chat_select_location_failed));
        } else {
            progressDialog = new LoadingDialog(this, R.style.v9DialogStyle);
            progressDialog.setMessage(getString(R.string.ext_160));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Cancelling the dialog also stops the pending location request.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    stopLocating();
                }
            });
            requestLocationCorrection();
        }
    }

    /**
     * 停止定位。
     */
    public void stopLocating() {
        locationManager.stopLocation(TAG);
    }

    /**
     * 结束当前活动，向前一个界面返回结果。
     *
     * @param location 返回的地理位置信息。
     * @param picId    地图截图在附件中的id值。
     * @param index    地理位置所在的地点在列表中的索引
     */
    public void finishWithResult(KDLocation location, String picId, int index) {
        // The selected row's address and feature name replace the picked location's, but only when
        // index is inside the list: with index 2 and five results, row 2's values are used.
        if (poiList != null && poiList.size() > index) {
            location.setAddress(poiList.get(index).getAddress());
            location.setFeatureName(poiList.get(index).getFeatureName());
        }

        Intent intent = new Intent();
        intent.putExtra("picid", picId);
        intent.putExtra("location", location);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 设置标题栏。
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTextColor(R.color.black);
        titleBar.setRightBtnTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);
        titleBar.setLeftBtnText(getString(R.string.cancel));
        titleBar.setRightBtnText(getString(R.string.checkin_show_location_send));
        titleBar.setTopTitle(R.string.chat_select_location_title);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pin is hidden before capture so it is left out of the screenshot; the
                // capture is delivered to onMapScreenShot.
                if (centerPin != null) {
                    centerPin.setVisibility(View.INVISIBLE);
                }

                //使用高德地图sdk截取地图。
                mapController.getMapScreenShot(ChatSelectLocationActivity.this);
            }
        });
    }

    /**
     * 接收其它Activity返回的搜索结果，将位置信息展示到地图上。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The search screen's location is read from the "location_data" extra; a null value
            // leaves everything unchanged.
            KDLocation searchResult = (KDLocation) data.getSerializableExtra("location_data");
            if (searchResult != null) {
                pickedLocation = searchResult;
                searchLocation = pickedLocation;
                LatLng latLng = new LatLng(searchResult.getLatitude(), searchResult.getLongitude());
                if (mapController != null) {
                    mapController.setTargetLocation(latLng);
                    mapController.moveToTarget();
                }
                restartSearch(pickedLocation);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Only coordinates are set, so on send the address and feature name come from the selected
        // list row.
        KDLocation cameraLocation = new KDLocation();
        cameraLocation.setLatitude(cameraPosition.target.latitude);
        cameraLocation.setLongitude(cameraPosition.target.longitude);
        restartSearch(cameraLocation);
        LatLng latLng = new LatLng(cameraLocation.getLatitude(), cameraLocation.getLongitude());
        if (mapController != null) {
            mapController.setTargetLocation(latLng);
        }
        // The map center replaces any location picked earlier from a fix or from the search
        // screen.
        pickedLocation = cameraLocation;
        // The pin drops from 40 pixels above with a bounce over one second; fillAfter keeps it at
        // its end position.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, -40f, 0f);
        animation.setFillAfter(true);
        animation.setInterpolator(new BounceInterpolator());
        animation.setDuration(1000);
        centerPin.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_chat_select_location);
        // Order matters: the searcher exists before any search and views are found before setup
        // and listeners. The adapter is created before the map and the location request, whose
        // results call addressAdapter.
        initTitleBar(this);// 设置标题
        initPoiSearch();// 初始化Poi搜索器
        findViews();
        setupViews();
        setListeners();
        addressAdapter = new LocationAdapter(this);
        addressAdapter.setIndex(index);
        addressList.setAdapter(addressAdapter);
        initMap(savedInstanceState);
        locateCurrentPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Also stops location through LocationHelper, separately from the tag-based stop in
        // onPause.
        LocationHelper.getInstance(this).stopLocation();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        String folderPath = null;
        File file = null;
        /** 保存的确定目录 */
        folderPath = FileUtils2.imagesDir + "AMapScreenShot";
        file = new File(folderPath);
        if (!file.exists()) {
            file.mkdir();
        }

        // File names come from the current time in milliseconds, so each capture gets its own
        // file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File location = new File(file, fileName);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(location);
            // The capture is copied as mutable RGB_565, then cropped from x 60, y 150 to width
            // minus 60 and height minus 250: 1080x1920 becomes 1020x1670. It is saved as JPEG at
            // quality 40.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            bitmap = Bitmap.createBitmap(bitmap, 60, 150, bitmap.getWidth() - 60, bitmap.getHeight() - 250);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Whether the file exists is the only success check before uploading.
        if (location.exists() == false) {
            ToastUtils.showShortToastById(this, R.string.chat_select_location_send_pic_failed);
            return;
        } else {
            //首先关闭进度提示
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            //显示上传图片进度的提示
            progressDialog = new LoadingDialog(this, R.style.v9DialogStyle);
            progressDialog.setMessage(getString(R.string.chat_select_location_send_pic));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            // The upload outcome arrives through the picUploader callback set in setListeners,
            // which dismisses this dialog.
            picUploader.uploadFile(location.getAbsolutePath());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the tag-based location request whenever the screen is paused.
        stopLocating();
    }
}
