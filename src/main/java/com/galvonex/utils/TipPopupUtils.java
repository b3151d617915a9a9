package com.galvonex.utils;

import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;

/**
 * Shows a tip popup built from a layout below an anchor view; the view closeViewId in the layout
 * closes it. The popup is not focusable, so the screen underneath keeps its input.
 */
public final class TipPopupUtils {

    private TipPopupUtils() {
    }

    public static void showTip(int layoutId, int closeViewId, View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        ActionPopupWindow tipPopup = new ActionPopupWindow(anchor.getContext(), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim, layoutId, closeViewId);
        tipPopup.setFocusable(false);
        tipPopup.setBackgroundDrawable(anchor.getContext().getResources().getDrawable(R.color.transparent));
        tipPopup.showAsDropDown(anchor, 0, 0);
    }
}
