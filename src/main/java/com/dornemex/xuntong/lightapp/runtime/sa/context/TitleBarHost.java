/*
 * Declares what a host exposes so callers can fetch, retitle, hide, show or reset its title bar
 * and read its title color.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.context;

import com.melvenix.android.ui.view2.TitleBar;

public interface TitleBarHost {
    TitleBar getTitleBar();

    void setTopTitle(String topTitle);

    void hideTitleBar();

    void showTitleBar();

    void resetTitleBar();

    int getTitleColor();

    void setTitleBarContainerVisibility(int visibility);

}
