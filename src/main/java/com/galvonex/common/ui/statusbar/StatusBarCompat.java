package com.galvonex.common.ui.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Dark (for light backgrounds) or light status bar icons.
 */
public class StatusBarCompat {

    private StatusBarCompat() {
    }

    public static void setDarkMode(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
