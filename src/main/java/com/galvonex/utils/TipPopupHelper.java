/*
 * Shows one-time hint popups anchored below a given view. Each method checks its own AppSettings
 * flag and clears it before building the ActionPopupWindow, so a hint appears at most once. That
 * holds even if the popup never shows. A null anchor, or a null context for showFindOrgTip,
 * returns without touching the flag.
 */
package com.galvonex.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.DensityUtils;

public class TipPopupHelper {
    public static void showBirthdayTip(int stringRes, int textColor, View view) {
        if(view == null)
            return;
        if (AppSettings.isShowSetBirthdayTip()) {
            AppSettings.setShowSetBirthdayTip(false);
            // Built on the application context rather than the anchor's, with a transparent
            // background so only the popup's own content is visible.
            ActionPopupWindow actionPopupWindow = new ActionPopupWindow(MelvenixApplication.getContext(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim, stringRes, textColor);
            if (!actionPopupWindow.isShowing()) {
                actionPopupWindow.getTextView().setText(R.string.tips_birthday);
                actionPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // These offsets are raw pixels, while showFindOrgTip converts dip values, so the
                // drop position here varies with screen density.
                actionPopupWindow.showAsDropDown(view, 300, -10);
            }
        }
    }

    public static void showFindOrgTip(Context context, int stringRes, int textColor, View view) {
        if(view == null || context == null)
            return;
        if (AppSettings.isGetColleaguesOriginTips()) {
            AppSettings.setGetColleaguesOriginTips(false);
            ActionPopupWindow actionPopupWindow = new ActionPopupWindow(context,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim, stringRes, textColor);
            if (!actionPopupWindow.isShowing()) {
                actionPopupWindow.getTextView().setText(R.string.tips_find_org);
                actionPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // 250 dip right and 180 dip down from the anchor, converted to pixels for this
                // display.
                actionPopupWindow.showAsDropDown(view, DensityUtils.dip2px(MelvenixApplication.getContext(), 250), DensityUtils.dip2px(MelvenixApplication.getContext(), 180));
            }
        }
    }

    public static void showSimpleTip(int stringRes, int textColor, View view) {
        if(view == null)
            return;
        if (AppSettings.isShowProjectionTip()) {
            AppSettings.setShowProjectionTip(false);
            ActionPopupWindow projectionPopupWindow = new ActionPopupWindow(
                    MelvenixApplication.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    R.style.adminlocation_popupwindow_anim, stringRes, textColor);
            // The background is set to null and the text is left as the popup created it from
            // stringRes, unlike the other two tips.
            projectionPopupWindow.setBackgroundDrawable(null);
            if (!projectionPopupWindow.isShowing()) {
                projectionPopupWindow.showAsDropDown(view, 0, 0);
            }
        }
    }
}
