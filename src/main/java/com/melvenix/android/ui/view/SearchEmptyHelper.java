package com.melvenix.android.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * Shows "no result" for a search key above a search page's list, and hides it again. The tip is a
 * text line placed first in the page's root view.
 */
public class SearchEmptyHelper {
    public static final int MODE_LOCAL_CONTACT = 1;

    private final Activity activity;
    private TextView tipView;

    public SearchEmptyHelper(Activity activity, View root, EditText searchEdit, int mode, boolean showAtStart) {
        this.activity = activity;
        if (root instanceof ViewGroup) {
            tipView = new TextView(activity);
            tipView.setGravity(Gravity.CENTER);
            tipView.setTextColor(Color.parseColor("#767676"));
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    activity.getResources().getDisplayMetrics());
            tipView.setPadding(padding, padding, padding, padding);
            tipView.setVisibility(showAtStart ? View.VISIBLE : View.GONE);
            ((ViewGroup) root).addView(tipView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void showNoResult(String key) {
        if (tipView != null) {
            tipView.setText(activity.getString(R.string.search_no_result_for, key));
            tipView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }
}
