/*
 * Shows the desktop logins returned by HasDesktopLoginRequest and lets the user end any of them,
 * while a switch reads and writes the "mobilePush" status on the server. onCreate registers a
 * local broadcast receiver, wires the switch, requests the current status and then calls
 * loadDevices. Later reloads go through refreshDevices, which runs from the receiver and after a
 * successful kick-out, and closes the screen once no devices remain. The switch is inverted:
 * checked means push is off. onDestroy removes the receiver that onCreate registers.
 */
package com.galvonex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GetStatusRequest;
import com.galvonex.request.HasDesktopLoginRequest;
import com.galvonex.request.KickOutDeskTopRequest;
import com.galvonex.request.SetStatusRequest;
import com.galvonex.utils.StatusBarStyler;

import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopLoginStatusActivity extends SwipeBackActivity {
    /**
     * Time of the last programmatic switch update; the check-change listener ignores events within
     * 350 ms of it, so setting the switch from the server value does not send that value straight
     * back.
     */
    private long lastToggleTime;
    private SwitchCompat switchButton;
    private RecyclerView recyclerView;
    private ImageView artImage;
    private DeviceAdapter deviceAdapter;
    private static Bitmap cachedBitmap;

    /**
     * Asks the server to end the login with resultModel.id. On success the list is reloaded
     * through refreshDevices, so kicking out the last device closes the activity; a failure only
     * shows the error toast and leaves the row in place.
     */
    private void kickOffDevice(HasDesktopLoginRequest.ResultModel resultModel) {
        KickOutDeskTopRequest request = new KickOutDeskTopRequest(resultModel.id, new NetworkResponse2.RequestCallback<Boolean>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(DesktopLoginStatusActivity.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Boolean data) {
                refreshDevices();
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Reloads the device list when the "ACTION_DESKTOP_LOGIN_CHANGE" local broadcast registered in
     * onCreate arrives.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDesktopLoginChanged();
        }
    };

    private void onDesktopLoginChanged() {
        refreshDevices();
    }

    /**
     * First load of the device list; unlike refreshDevices it keeps the screen open on an empty
     * result and just shows no rows.
     */
    private void loadDevices() {
        HasDesktopLoginRequest request = new HasDesktopLoginRequest(new NetworkResponse2.RequestCallback<List<HasDesktopLoginRequest.ResultModel>>() {

            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(DesktopLoginStatusActivity.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<HasDesktopLoginRequest.ResultModel> data) {
                deviceAdapter.data = data;
                deviceAdapter.notifyDataSetChanged();
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Reload used once the list has been shown: an empty or null result means no desktop login is
     * left, so the activity finishes instead of showing an empty list; otherwise the adapter's
     * list is replaced and redrawn.
     */
    private void refreshDevices() {
        HasDesktopLoginRequest request = new HasDesktopLoginRequest(new NetworkResponse2.RequestCallback<List<HasDesktopLoginRequest.ResultModel>>() {

            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(DesktopLoginStatusActivity.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<HasDesktopLoginRequest.ResultModel> data) {
                if (CollectionUtils.isEmpty(data)) {
                    finish();
                } else {
                    deviceAdapter.data = data;
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }


    public void onClickCurrentLabel(View view) {
    }

    public void onClickClose(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop_login_status);
        StatusBarStyler styler = new StatusBarStyler();
        styler.setStatusBarMode(1);
        styler.setStatusBarColor(Color.TRANSPARENT);
        styler.setDarkStatusBar(true);
        styler.applyStyle(getWindow());

        // The action string must match the one senders broadcast, or the list never refreshes on
        // its own.
        IntentFilter filter = new IntentFilter("ACTION_DESKTOP_LOGIN_CHANGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);

        switchButton = (SwitchCompat) findViewById(R.id.switch_button);
        artImage = (ImageView) findViewById(R.id.iv_art);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        View closeView = findViewById(R.id.tv_close);

        cachedBitmap = null;

        deviceAdapter = new DeviceAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(deviceAdapter);

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch means "do not push", so the value sent is its inverse: checking the
                // switch sends value false.
                final boolean pushEnabled = !isChecked;
                // Skips the echo from setChecked in the status callback, which stamps
                // lastToggleTime just before calling it. Example: status arrives at t=1000 ms,
                // setChecked fires the listener at about t=1000, 0 > 350 fails and nothing is
                // sent. Only user toggles within those 350 ms are dropped; later ones are all
                // sent.
                if (System.currentTimeMillis() - lastToggleTime > 350) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("name", "mobilePush");
                        json.put("value", pushEnabled);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the image follows a successful update; on error a toast is shown and
                    // the switch keeps its new position.
                    SetStatusRequest request = new SetStatusRequest(json.toString(), new NetworkResponse2.RequestCallback<JSONObject>() {
                        @Override
                        protected void onSuccess(JSONObject json) {
                            artImage.setImageResource(pushEnabled ? R.drawable.message_notice_on : R.drawable.message_notice_off);
                        }

                        @Override
                        protected void onError(NetworkException e) {
                            ToastUtils.showShortToast(DesktopLoginStatusActivity.this, e.getErrorMessage());
                        }
                    });
                    RequestManager.getInstance().executeAsync(request);
                }
            }
        });

        // Builds {"name":"mobilePush"} as the query body; Locale.US keeps the formatting
        // independent of the device locale.
        String statusName = String.format(Locale.US, "{\"name\":\"%s\"}", "mobilePush");
        // Re-enabled by both callbacks, so the user cannot toggle before the server value is known
        // or the request has failed.
        switchButton.setEnabled(false);
        GetStatusRequest request = new GetStatusRequest(statusName,
                new NetworkResponse2.RequestCallback<JSONObject>() {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        switchButton.setEnabled(true);
                        boolean pushEnabled = data.optBoolean("mobilePush");
                        boolean checked = !pushEnabled;
                        // Must be stamped before setChecked, because setChecked calls the listener
                        // synchronously when the state changes and the listener compares against
                        // this time.
                        lastToggleTime = System.currentTimeMillis();
                        switchButton.setChecked(checked);
                        artImage.setImageResource(pushEnabled ? R.drawable.message_notice_on : R.drawable.message_notice_off);
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        switchButton.setEnabled(true);
                    }
                });
        RequestManager.getInstance().executeAsync(request);


        // Moves the close button below the status bar and places the art image 87 dp plus the
        // status bar height from the top; e.g. with a 24 px inset and density 2 the image margin
        // is 174 + 24 = 198 px. The insets are returned as received.
        ViewCompat.setOnApplyWindowInsetsListener(closeView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
                params.topMargin = insets.getSystemWindowInsetTop();

                params = (RelativeLayout.LayoutParams) artImage.getLayoutParams();
                params.topMargin = DensityUtils.dipToPx(v.getContext(), 87) + insets.getSystemWindowInsetTop();
                return insets;
            }
        });

        loadDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * Adapter over the list last returned by the server; a null list gives zero rows.
     */
    private class DeviceAdapter extends RecyclerView.Adapter {

        List<HasDesktopLoginRequest.ResultModel> data;

        /**
         * Hides the name view when the device name is null or empty.
         */
        public void bindDevice(DeviceViewHolder holder, final int pos) {
            HasDesktopLoginRequest.ResultModel resultModel = data.get(pos);
            holder.deviceNameView.setVisibility(TextUtils.isEmpty(resultModel.deviceName) ? View.GONE : View.VISIBLE);
            holder.deviceNameView.setText(resultModel.deviceName);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        public DeviceViewHolder inflateDeviceViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_desktop_login_devices, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDevice((DeviceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateDeviceViewHolder(parent, viewType);
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            TextView deviceNameView;

            DeviceViewHolder(View root) {
                super(root);
                deviceNameView = root.findViewById(R.id.tv_device_name);
                root.findViewById(R.id.frame_kick_off).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than at bind time, so the
                        // matching entry is used even after the list has been replaced.
                        HasDesktopLoginRequest.ResultModel resultModel = data.get(getLayoutPosition());
                        kickOffDevice(resultModel);
                    }
                });
            }
        }
    }
}
