/*
 * Item-click handler for the mirror fragment's device list. Row 0 is not a device, so row n maps
 * to devices[n-1]; for example, tapping row 3 picks devices.get(2). The handler records that
 * index, hides selectedIcon, highlights the row through the adapter and passes the device to the
 * static deviceCallback with type 0. Any exception, such as a null callback or an index past the
 * list, is printed and not rethrown.
 */
package com.hpplay.link;

import android.view.View;
import android.widget.AdapterView;

import com.hpplay.model.DeviceInfo2;
import com.hpplay.util.Logger;

class MirrorItemClickListener implements AdapterView.OnItemClickListener {
    final HpplayMirrorFragment fragment;


    MirrorItemClickListener(HpplayMirrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (position > 0) {
                this.fragment.selectedIndex = position - 1;
                // nothing to do when the chosen device is already mirroring
                if (LinkManager.getInstance().isMirroring() && this.fragment.devices.get(this.fragment.selectedIndex).getHost().equals(LinkManager.getInstance().getDevice().getHost())) {
                    // Returning here leaves the previous selection icon state untouched and does
                    // not call the callback again.
                    return;
                }

                this.fragment.selectedIcon.setVisibility(View.GONE);
                Logger.debug("HpplayMirrorFragment", "" + this.fragment.devices.size() + "---setOnItemClickListener---" + (HpplayMirrorFragment.deviceCallback == null));
                this.fragment.adapter.selectItem(this.fragment.selectedIndex);
                // LinkDeviceSelectListener, for one, turns this type 0 into display type 2.
                HpplayMirrorFragment.deviceCallback.onAppFound(this.fragment.devices.get(position - 1), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
