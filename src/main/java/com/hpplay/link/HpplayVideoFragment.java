/*
 * Fragment that lists cast devices, with a fixed header row for the phone itself above the adapter
 * rows. Devices arrive through setDevices, or from the AppManager queue if none have arrived when
 * the view is created; both paths hand the list and the selected position to DeviceAdapter. The
 * connected flag and the callback are static, so every instance shares them, and onDestroy resets
 * them. Clicks on the header go to VideoClickListener and clicks on list rows go to
 * VideoItemClickListener.
 */
package com.hpplay.link;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hpplay.listener.AppCallback;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.resources.ResourceIds;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HpplayVideoFragment extends Fragment {
    private ListView listView;
    List<DeviceInfo2> devices = new ArrayList<DeviceInfo2>();
    DeviceAdapter adapter;
    /**
     * Static, so setting it from one instance replaces it for all instances; cleared in onDestroy.
     */
    static AppCallback deviceCallback;
    /**
     * -1 means no row is selected; setDevices resets it to -1 in most cases.
     */
    int selectedPosition = -1;
    /**
     * Check mark of the header row; null until onViewCreated runs.
     */
    ImageView selectedIcon;
    private static boolean connected;

    /**
     * Does nothing before onViewCreated has built the adapter or after onDestroy has cleared it.
     */
    public void notifyConnectState(int state) {
        Logger.debug("HpplayVideoFragment", "---setNotifyConnectState---");
        if (adapter != null) {
            adapter.setConnectState(state);
        }
    }

    public void setDeviceCallback(AppCallback appCallback, boolean connected1) {
        this.deviceCallback = appCallback;
        Logger.debug("HpplayVideoFragment", (deviceCallback == null) + "---setHpplayDeviceCallBack---");
        this.connected = connected1;
    }

    /**
     * Copies the entries into the fragment's own list, so later changes to the caller's list do
     * not show up here.
     */
    public void setDevices(List<DeviceInfo2> devices1, boolean connected) {
        devices.clear();
        devices.addAll(devices1);
        // Hides the header check mark only when connected is true and AppManager.currentIndex is
        // 1.
        if (connected && selectedIcon != null && AppManager.currentIndex == 1) {
            selectedIcon.setVisibility(View.GONE);
        }
        Logger.debug("HpplayVideoFragment", (adapter != null) + "--setnotifyDataSetChanged---" + (selectedIcon != null));
        if (adapter != null) {
            // The selection survives only when the display type is 1 and currentIndex is not 1.
            // For example, type 1 with index 0 keeps the position, while type 2 always clears it.
            if (LinkManager.getInstance().getDisplayType() != 1 || AppManager.currentIndex == 1) {
                selectedPosition = -1;
            }
            adapter.setDevices(devices, selectedPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("HpplayVideoFragment", "--onActivityResult---");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), ResourceIds.LayoutIds.hpplay_deivce_list_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("HpplayVideoFragment", devices.size() + "---onViewCreated---");
        listView = (ListView) view.findViewById(ResourceIds.ViewIds.hpplay_fragment_listview);
        adapter = new DeviceAdapter(getActivity());
        listView.setAdapter(adapter);
        // Fills from the shared queue only when setDevices has not already supplied devices.
        if (devices.size() == 0) {
            devices.addAll(AppManager.getInstance().getQueue());
        }
        Logger.debug("HpplayVideoFragment", devices.size() + "--1-onViewCreated---" + (deviceCallback == null));
        adapter.setDevices(devices, selectedPosition);
        // Header row built from the list item layout: a phone icon, the device model as its text,
        // and no progress bar.
        View listItem = View.inflate(getActivity(), ResourceIds.LayoutIds.hpplay_list_item_layout, null);
        TextView textView = (TextView) listItem.findViewById(ResourceIds.ViewIds.item_textview);
        ImageView phoneIcon = (ImageView) listItem.findViewById(ResourceIds.ViewIds.item_type_progresbar);
        phoneIcon.setImageResource(ResourceIds.DrawableIds.hpplay_phone_icon);
        textView.setText(Build.MODEL + "");
        View processBar = listItem.findViewById(ResourceIds.ViewIds.item_progresbar);
        processBar.setVisibility(View.GONE);
        selectedIcon = (ImageView) listItem.findViewById(ResourceIds.ViewIds.item_imageview);
        listItem.setOnClickListener(new VideoClickListener(this));
        // Shows the check mark when setDeviceCallback reported a live connection.
        if (connected) {
            selectedIcon.setSelected(true);
            selectedIcon.setVisibility(View.VISIBLE);
        }
        listView.addHeaderView(listItem);
        listView.setOnItemClickListener(new VideoItemClickListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("HpplayVideoFragment", "-----onDestroy---");
        adapter = null;
        listView = null;
        // Static fields outlive the fragment, so they are reset here before the next instance is
        // created.
        deviceCallback = null;
        connected = false;
    }
}
