/*
 * Click handler on the video fragment that clears a device choice. It shows and selects
 * selectedIcon, sets the global AppManager.currentIndex to 2, resets selectedPosition to -1 and
 * puts the list adapter in connect state 2. It then stops any push and disconnects through
 * LinkManager.
 */
package com.hpplay.link;

import android.view.View;

import com.hpplay.util.AppManager;

class VideoClickListener implements View.OnClickListener {
    final HpplayVideoFragment fragment;


    VideoClickListener(HpplayVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.selectedIcon.setSelected(true);
        this.fragment.selectedIcon.setVisibility(View.VISIBLE);
        AppManager.currentIndex = 2;
        this.fragment.selectedPosition = -1;
        // The adapter may not be set yet; the null check still lets the push be stopped and the
        // link dropped.
        if (this.fragment.adapter != null) {
            this.fragment.adapter.setConnectState(2);
        }

        LinkManager.getInstance().stopPush(null, 0);
        LinkManager.getInstance().disconnect();
    }
}
