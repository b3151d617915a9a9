package com.galvonex.checkin.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.checkin.activity.MobileCheckInManageActivity;
import com.galvonex.checkin.data.CheckinSignConfigNetBean;
import com.galvonex.checkin.data.CheckinSignListData;
import com.galvonex.checkin.data.CheckinUserSignConfig;
import com.galvonex.checkin.homepage.control.CheckinAMapCtrl;
import com.galvonex.checkin.homepage.control.CheckinSignListController;
import com.galvonex.checkin.homepage.control.CheckinStatusCard;
import com.galvonex.checkin.homepage.control.CheckinTipsController;
import com.galvonex.checkin.homepage.signin.CheckinSignModel;

import java.util.List;

/**
 * 新版签到首页：地图、签到状态卡片、提示条与当天签到记录。CheckinSignModel 负责定位与签到，
 * 结果经 CheckinPresenter 回到这里，再交给各个控制器显示。
 * Extra "autosign" (boolean): sign at once after the first fix.
 */
public class CheckinHomePageActivity extends SwipeBackActivity implements CheckinHomeContract.CheckinHomeView,
        CheckinPresenter, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private MapView mapView;
    private CheckinAMapCtrl mapCtrl;
    private CheckinStatusCard statusCard;
    private CheckinTipsController tipsController;
    private CheckinSignListController signListController;
    private CheckinSignModel signModel;
    private SwipeRefreshLayout refreshLayout;
    private TextView manhoursView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin_homepage);
        initTitleBar(this);

        mapView = (MapView) findViewById(R.id.checkin_homepage_map);
        mapCtrl = new CheckinAMapCtrl.Builder().withActivity(this).build();
        mapCtrl.bindMapView(mapView);
        mapCtrl.onCreate(savedInstanceState);

        RelativeLayout statusLayout = (RelativeLayout) findViewById(R.id.checkin_homepage_status);
        statusCard = new CheckinStatusCard.Builder(new CheckinStatusCard.LocationStatus(this))
                .withContext(this).build();
        statusCard.bind(statusLayout);
        statusLayout.setOnClickListener(this);

        tipsController = new CheckinTipsController((RelativeLayout) findViewById(R.id.checkin_homepage_tips), this);

        signListController = new CheckinSignListController();
        signListController.bindListView(this, (ListView) findViewById(R.id.checkin_homepage_records));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.checkin_homepage_refresh);
        refreshLayout.setOnRefreshListener(this);
        manhoursView = (TextView) findViewById(R.id.checkin_homepage_manhours);
        findViewById(R.id.checkin_homepage_locate).setOnClickListener(this);
        findViewById(R.id.checkin_homepage_record_more).setOnClickListener(this);

        signModel = new CheckinSignModel(this, this);
        signModel.onCreate();
        signModel.init2(getIntent().getBooleanExtra("autosign", false));
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.mobile_checkin);
        titleBar.setRightBtnText(R.string.mobile_setting);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileCheckInManageActivity.start(CheckinHomePageActivity.this, false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapCtrl.onResume();
        signModel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapCtrl.onPause();
        signModel.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        signModel.onDestroy();
        mapCtrl.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapCtrl.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        signModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        signModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkin_homepage_status:
                signModel.doOneKeySign();
                break;
            case R.id.checkin_homepage_locate:
                signModel.moveToCurrentLocation();
                break;
            case R.id.checkin_homepage_record_more:
                signModel.openSignPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The list comes back through showSignList, then stopRefresh.
        signModel.refreshOfflineList();
    }

    // ---- CheckinPresenter: what the model asks for, turned into the view callbacks ----

    @Override
    public void showTips(int type, boolean isTips, boolean isHighLevelTips) {
        tipsController.setTip(type, isTips, isHighLevelTips);
    }

    @Override
    public void showCheckinTips(int type, boolean isTips, boolean isHighLevelTips) {
        tipsController.setTip(type, isTips, isHighLevelTips);
    }

    @Override
    public void showLocationInfo(CheckinStatusCard.StatusInfo info) {
        onControlChanged(info);
    }

    @Override
    public void showSignDetails(CheckinSignListData data) {
        onSignSuccess(data);
    }

    @Override
    public void showManhours(String text) {
        manhoursView.setText(text);
        manhoursView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void centerMap(LatLng latLng) {
        mapCtrl.highlightCircle(latLng);
    }

    @Override
    public void showCompanyInfo(List<CheckinUserSignConfig.CompanyInfo> companyInfoList) {
        onCompanyListLoaded(companyInfoList);
    }

    @Override
    public void showSignList(List<CheckinSignListData> records) {
        onRecordsLoaded(records);
    }

    @Override
    public void updateMapLocation(LatLng latLng, float direction, int signType) {
        onMapLocated(latLng, direction, signType);
    }

    @Override
    public void showMapLocation(LatLng latLng, float direction, int signType) {
        onLocationUpdated(latLng, direction, signType);
    }

    @Override
    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public List<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean> getWifiAttendanceSets() {
        return signModel.getWifiSets();
    }

    // ---- CheckinHomeContract.CheckinHomeView ----

    @Override
    public void onMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMarkerMoved(LatLng latLng) {
        mapCtrl.updateParams(new CheckinAMapCtrl.Builder().withActivity(this).withCenter(latLng));
    }

    /**
     * The precision argument carries the compass direction, locationResult the sign type.
     */
    @Override
    public void onMapLocated(LatLng latLng, float precision, int locationResult) {
        onLocationUpdated(latLng, precision, locationResult);
        mapCtrl.resetCamera();
    }

    @Override
    public void onLocationUpdated(LatLng latLng, float precision, int locationResult) {
        CheckinAMapCtrl.Builder builder = new CheckinAMapCtrl.Builder().withActivity(this)
                .withCenter(latLng).withRotateAngle(precision);
        builder.withShowInfoWindow(locationResult != 0);
        mapCtrl.updateParams(builder);
    }

    @Override
    public void onSignStatusChanged(int signStatus, boolean working, boolean loaded) {
        signModel.notifySignChanged();
    }

    @Override
    public void onSignSuccess(CheckinSignListData data) {
        signListController.addData(data);
    }

    @Override
    public void onControlChanged(CheckinStatusCard.StatusInfo info) {
        statusCard.update(info);
    }

    @Override
    public void onRecordsLoaded(List<CheckinSignListData> records) {
        signListController.setData(records);
    }

    @Override
    public void onCompanyListLoaded(List<CheckinUserSignConfig.CompanyInfo> companyInfoList) {
        mapCtrl.setCompanyInfos(companyInfoList);
    }
}
