/*
 * Click handler on the mirror fragment that clears a device choice. It shows and selects
 * selectedIcon, resets selectedIndex to -1, sets the global AppManager.currentIndex to 1, and puts
 * the list adapter in connect state 2. It then stops any push and disconnects through LinkManager.
 */
package com.hpplay.link;

import android.view.View;

import com.hpplay.util.AppManager;

class MirrorClickListener implements View.OnClickListener {
    final HpplayMirrorFragment fragment;


    MirrorClickListener(HpplayMirrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.selectedIcon.setSelected(true);
        this.fragment.selectedIcon.setVisibility(View.VISIBLE);
        this.fragment.selectedIndex = -1;
        AppManager.currentIndex = 1;
        // The adapter may not be set yet; the null check lets the push still be stopped and the
        // link dropped.
        if (this.fragment.adapter != null) {
            this.fragment.adapter.setConnectState(2);
        }

        LinkManager.getInstance().stopPush(null, 0);
        LinkManager.getInstance().disconnect();
    }
}
