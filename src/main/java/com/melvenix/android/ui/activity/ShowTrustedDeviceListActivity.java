/*
 * Lists the account's trusted devices, fetched asynchronously for ServerConfig.clientId, in a
 * ListView whose adapter shares the devices list. If the current device is not yet marked
 * reliable, a header shows the device model and opens TrustedDevicePhoneActivity for phone
 * verification. When that screen returns, refreshList removes the header if the device has become
 * reliable, clears the list and reloads it. The right title button toggles the adapter's delete
 * mode.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.TrustedDevice;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.TrustedDeviceAdapter;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.TrustedDeviceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 信任设备列表
 *
 */
public class ShowTrustedDeviceListActivity extends SwipeBackActivity {

    private ListView deviceListView; //列表控件
    /**
     * Shared with deviceAdapter; changes must be followed by notifyDataSetChanged.
     */
    private List<TrustedDevice> devices; //数据源
    private TrustedDeviceAdapter deviceAdapter; // 适配器
    private LinearLayout headerView;
    private LinearLayout trustHeaderLayout;
    private TextView deviceNameText;
    private boolean pendingFlag = false;
    private boolean editing = false;
    /**
     * Matched in onActivityResult to detect a return from the phone verification screen.
     */
    private int phoneRequestCode = 0x01;

    private void initData() {
        devices = new ArrayList<TrustedDevice>();
        deviceAdapter = new TrustedDeviceAdapter(devices,ShowTrustedDeviceListActivity.this);
    }

    /**
     * 添加Header View，显示本机设备名
     */
    private void addHeaderView() {
        headerView = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.trusted_device_list_header, null);

        trustHeaderLayout = (LinearLayout) headerView.findViewById(R.id.rl_trustdevice_header);
        deviceNameText = (TextView) headerView.findViewById(R.id.tv_account_safe_devicename);
        // Shows the hardware model string of this device, not a name from the server.
        deviceNameText.setText(android.os.Build.MODEL);
        trustHeaderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The verification screen receives the current user's default phone number.
                intent.putExtra("extra_phone_trusted", CurrentUser.get().defaultPhone);
                intent.setClass(ShowTrustedDeviceListActivity.this, TrustedDevicePhoneActivity.class);
                startActivityForResult(intent, phoneRequestCode);
            }

        });

        deviceListView.addHeaderView(headerView);
    }

    // 加载信任设备列表
    private void loadDevices() {
        TrustedDeviceRequest listRequest = new TrustedDeviceRequest(ServerConfig.clientId, new NetworkResponse2.RequestCallback<List<TrustedDevice>>() {

            @Override
            protected void onError(NetworkException e) {
                ToastDisplay.showOkDialog(ShowTrustedDeviceListActivity.this , e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<TrustedDevice> data) {

                // Results are appended, not replaced, so refreshList clears the list before
                // reloading; a null or empty result changes nothing.
                if (data != null && data.size() > 0) {
                    devices.addAll(data);
                    deviceAdapter.notifyDataSetChanged();
                }
            }

        });
        RequestManager.getInstance().executeAsync(listRequest);

    }

    // 刷新列表
    private void refreshList() {

        // The header is only ever removed here, never re-added, so once the device is reliable the
        // header stays gone for the rest of this activity.
        if (UserPrefs.isKdDeviceReliable()) {
            if (headerView != null) {
                deviceListView.removeHeaderView(headerView);
            }
        }
        if (devices != null && devices.size() > 0) {
            devices.clear();
            deviceAdapter.notifyDataSetChanged();
        }
        loadDevices();
    }

    private void toggleEditMode() {
        // Flips the editing flag, switches the button text between edit and done, and passes the
        // new flag to the adapter.
        if (editing) {
            titleBar.setRightBtnText(getString(R.string.edit));
            editing = false;
            deviceAdapter.setDeleteMode(editing);
        } else {
            titleBar.setRightBtnText(getString(R.string.done));
            editing = true;
            deviceAdapter.setDeleteMode(editing);
        }
    }

    private void initView() {
        deviceListView = (ListView) findViewById(R.id.listview_devices);
        if (!UserPrefs.isKdDeviceReliable()) {
            // The header is added before setAdapter, which older Android versions require for
            // ListView headers.
            addHeaderView();
        }
        deviceListView.setAdapter(deviceAdapter);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_161);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowTrustedDeviceListActivity.this.finish();
            }

        });
        titleBar.setRightBtnText(R.string.edit);
        titleBar.getTopRightBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes for any result code, including a cancelled verification.
        if (phoneRequestCode == requestCode) {
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_trusteddevice_list);
        // initData must run before initView, because initView attaches deviceAdapter to the list.
        initData();
        initTitleBar(this);
        initView();
        loadDevices();
    }

}
