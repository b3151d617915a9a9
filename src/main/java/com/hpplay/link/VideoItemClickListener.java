/*
 * Item-click handler for the video fragment's device list. Row 0 is not a device, so row n picks
 * devices[n-1]; for example, row 2 gives devices.get(1). The handler records that position, hides
 * selectedIcon, highlights the row through the adapter and passes the device to the static
 * deviceCallback with type 1. Any exception, such as a null callback or a short list, is printed
 * and not rethrown.
 */
package com.hpplay.link;

import android.view.View;
import android.widget.AdapterView;

import com.hpplay.model.DeviceInfo2;
import com.hpplay.util.Logger;

class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final HpplayVideoFragment fragment;


    VideoItemClickListener(HpplayVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            try {
                this.fragment.selectedPosition = position - 1;
                this.fragment.selectedIcon.setVisibility(View.GONE);
                Logger.debug("HpplayVideoFragment", "" + this.fragment.devices.size() + "---setOnItemClickListener---" + (HpplayVideoFragment.deviceCallback == null));
                this.fragment.adapter.selectItem(this.fragment.selectedPosition);
                // Type 1 makes LinkDeviceSelectListener set display type 1; unlike the mirror
                // list, a device already in use is not skipped.
                HpplayVideoFragment.deviceCallback.onAppFound(this.fragment.devices.get(position - 1), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
