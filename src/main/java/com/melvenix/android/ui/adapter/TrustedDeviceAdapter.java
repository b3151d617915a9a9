/*
 * Lists the account's trusted devices and, in delete mode, lets the user remove any device except
 * the one in use. getView shows each device's name, identifier and a brand icon, and marks the
 * current device by comparing its id with DeviceInfo2's id. A delete tap opens a confirmation
 * dialog; confirming calls deleteDevice, which sends an asynchronous request and updates the list
 * only in the success callback. The Context must be an Activity, because the click handler casts
 * it to one to show the dialog.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.domain.TrustedDevice;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.DeleteTrustedDeviceRequest;
import com.galvonex.utils.DeviceInfo2;

import java.util.List;

public class TrustedDeviceAdapter extends BaseAdapter {
    Context context;
    List<TrustedDevice> devices;

    private LayoutInflater mInflater;
    /**
     * When false, no row shows a delete button. The current device never shows one in either mode.
     */
    private boolean deleteMode = false;

    public TrustedDeviceAdapter(List<TrustedDevice> devices, Context context) {
        this.devices = devices;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * position is the one captured when the row was bound. It picks the device when the request
     * is built, and that same device is removed on success. The list changes only after the
     * server confirms.
     */
    private void deleteDevice(final int position) {
        // The device is captured here so that success removes this exact object, even if the list
        // has shifted since the request was sent.
        final TrustedDevice device = devices.get(position);

        DeleteTrustedDeviceRequest request = new DeleteTrustedDeviceRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected boolean isCanceled() {
                // Reports the request as canceled while ActivityUtils says the context is
                // finishing.
                return ActivityUtils.isContextFinishing(context);
            }

            @Override
            protected void onError(NetworkException e) {

                ToastUtils.showShortToast(context, context.getString(R.string.ext_186));
            }

            @Override
            protected void onSuccess(Object obj) {

                devices.remove(device);
                notifyDataSetChanged();
                ToastUtils.showShortToast(context, context.getString(R.string.ext_185));
            }
        });

        // This reads the same entry as device, because nothing changes the list between the
        // capture and this line.
        request.setDeviceId(devices.get(position).deviceId);
        request.setClientId(ServerConfig.clientId);
        RequestManager.getInstance().executeAsync(request);

    }

    /**
     * Refreshes every row so delete buttons appear or disappear right away.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.trustdevice_listview_item, null);
            viewHolder = new DeviceViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        viewHolder.deviceName.setText(devices.get(position).deviceName);
        viewHolder.deviceId.setText(devices.get(position).deviceIdentifier);

        // An exact, case-sensitive match on the brand picks the iPhone icon, and every other brand
        // gets the Android icon. A null brand throws here.
        if (devices.get(position).deviceBrand.equals("Apple")) {
            viewHolder.brandIcon.setImageResource(R.drawable.trust_tip_iphone);
        } else {
            viewHolder.brandIcon.setImageResource(R.drawable.trust_tip_android);
        }

        // The current device hides its delete button whatever deleteMode says. A null deviceId on
        // the entry throws.
        if (devices.get(position).deviceId.equals(DeviceInfo2.getInstance().getDeviceId())) {
            viewHolder.currentTag.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.GONE);

        } else {
            if (deleteMode) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            viewHolder.currentTag.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled button always deletes the row it
        // now shows.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog((Activity) context, "", context.getString(R.string.ext_187), context.getString(R.string.cancel),
                        new DialogUtils.DialogClickListener() {

                            // The cancel action only closes the dialog; the list and the server
                            // are not touched.
                            @Override
                            public void onButtonClick(View button) {

                            }
                        }, context.getString(R.string.confirm), new DialogUtils.DialogClickListener() {

                            @Override
                            public void onButtonClick(View button) {
                                deleteDevice(position);
                            }
                        }, true, true);

            }
        });

        return convertView;
    }

    private class DeviceViewHolder {
        public TextView deviceName, deviceId, currentTag, deleteButton;
        public ImageView brandIcon;

        public DeviceViewHolder(View view) {
            deviceName = (TextView) view.findViewById(R.id.tv_account_safe_devicename);
            deviceId = (TextView) view.findViewById(R.id.tv_account_safe_deviceid);
            currentTag = (TextView) view.findViewById(R.id.tv_current_device);
            brandIcon = (ImageView) view.findViewById(R.id.iv_trustdevice_photo);
            deleteButton = (TextView) view.findViewById(R.id.tv_delete_device);
        }
    }
}
