/*
 * Runnable that shows the fragment's dialog below anchor, shifted 15 pixels down.
 */
package com.melvenix.android.ui.fragment;

import android.view.View;

class NewMsgFragment$1 implements Runnable {
    View anchor;
    NewMsgFragment fragment;

    NewMsgFragment$1() {
    }

    @Override
    public void run() {
        fragment.dialog.showAsDropDown(anchor, 0, 15);
    }
}
