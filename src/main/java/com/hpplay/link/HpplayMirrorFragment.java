/*
 * Shows the mirror tab's device list: a DeviceAdapter over the fragment's own copy of the devices,
 * topped by a header row for this phone. The hosting activity calls setDeviceCallback and
 * updateDevices, possibly before the view exists. Until onViewCreated builds the adapter, those
 * calls only store data, and onViewCreated then pushes it to the list. The callback and the
 * connected flag are static, so every instance shares them, and onDestroy clears them.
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

public class HpplayMirrorFragment extends Fragment {


    /**
     * Own copy, filled by updateDevices or, if still empty when the view is created, from
     * AppManager's queue.
     */
    List<DeviceInfo2> devices = new ArrayList<DeviceInfo2>();
    private ListView listView;
    DeviceAdapter adapter;
    /**
     * -1 means no device is selected. updateDevices resets it unless the display type is 2 and
     * AppManager.currentIndex is not 2.
     */
    int selectedIndex = -1;
    static AppCallback deviceCallback;
    ImageView selectedIcon;
    private static boolean connectedFlag;

    /**
     * Does nothing until onViewCreated has created the adapter.
     */
    public void setConnectState(int state) {
        Logger.debug("HpplayMirrorFragment", "---setNotifyConnectState---");
        if (adapter != null)
            adapter.setConnectState(state);
    }

    public void setDeviceCallback(AppCallback listen, boolean connected) {
        deviceCallback = listen;
        Logger.debug("HpplayMirrorFragment", (deviceCallback == null) + "---setHpplayDeviceCallBack---" );
        connectedFlag = connected;
    }

    public void updateDevices(List<DeviceInfo2> hpplayDevices, boolean needRemove) {
        devices.clear();
        devices.addAll(hpplayDevices);
        // needRemove hides the phone row's selection icon only when AppManager.currentIndex is 2;
        // the activity passes true when the user opens the mirror tab.
        if (needRemove && selectedIcon != null && AppManager.currentIndex == 2)
            selectedIcon.setVisibility(View.GONE);
        Logger.debug("HpplayMirrorFragment", devices.size() + "--setnotifyDataSetChanged---" + LinkManager.getInstance().getDisplayType());
        // Before onViewCreated the adapter is null, so the list is only stored here and is shown
        // later by onViewCreated.
        if (adapter != null) {
            if (LinkManager.getInstance().getDisplayType() != 2 || AppManager.currentIndex == 2)
                selectedIndex = -1;
            adapter.setDevices(devices, selectedIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("HpplayMirrorFragment", "--onActivityResult---");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), ResourceIds.LayoutIds.hpplay_deivce_list_layout, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("HpplayMirrorFragment", "-----onDestroy---");
        adapter = null;
        listView = null;
        deviceCallback = null;
        connectedFlag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("HpplayMirrorFragment", devices.size() + "---onViewCreated---");
        listView = (ListView) view.findViewById(ResourceIds.ViewIds.hpplay_fragment_listview);
        adapter = new DeviceAdapter(getActivity());
        listView.setAdapter(adapter);
        // Falls back to AppManager's queue only when no list was passed in earlier.
        if (devices.size() == 0) {
            devices.addAll(AppManager.getInstance().getQueue());
        }
        Logger.debug("HpplayMirrorFragment", devices.size() + "--1-onViewCreated---" + (deviceCallback == null));
        adapter.setDevices(devices, selectedIndex);

        // Header row for this phone: model name, phone icon, no progress indicator, and the
        // selection icon kept in selectedIcon for updateDevices.
        View item = View.inflate(getActivity(), ResourceIds.LayoutIds.hpplay_list_item_layout, null);
        TextView textView = (TextView) item.findViewById(ResourceIds.ViewIds.item_textview);
        ImageView imageView = (ImageView) item.findViewById(ResourceIds.ViewIds.item_type_progresbar);
        imageView.setImageResource(ResourceIds.DrawableIds.hpplay_phone_icon);
        textView.setText(Build.MODEL + "");
        item.findViewById(ResourceIds.ViewIds.item_progresbar).setVisibility(View.GONE);
        selectedIcon = (ImageView) item.findViewById(ResourceIds.ViewIds.item_imageview);
        item.setOnClickListener(new MirrorClickListener(HpplayMirrorFragment.this));
        // connectedFlag comes from the activity's setDeviceCallback call, where it is true when
        // the WiFi SSID changed; the row then starts out marked as selected.
        if (connectedFlag) {
            selectedIcon.setSelected(true);
            selectedIcon.setVisibility(View.VISIBLE);
        }
        // ListView counts header rows in item positions, so the device at adapter index i reaches
        // MirrorItemClickListener as position i+1.
        listView.addHeaderView(item);
        listView.setOnItemClickListener(new MirrorItemClickListener(HpplayMirrorFragment.this));
    }
}
