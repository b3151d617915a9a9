package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.MenuItem;

import java.util.List;

/**
 * The sub items of a public-account bottom menu, one row each. A row's tag is its MenuItem, and
 * a tap goes to the listener given (the same one the bottom menu buttons use), then closes the
 * popup.
 */
public class MenuPopupWindow extends PopupWindow {

    private final LinearLayout content;

    public MenuPopupWindow(Context context, final View.OnClickListener listener, List<MenuItem> items) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = dp(context, 12);
        if (items != null) {
            for (MenuItem item : items) {
                TextView row = new TextView(context);
                row.setText(item.getName());
                row.setTextColor(Color.DKGRAY);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                row.setGravity(Gravity.CENTER);
                row.setPadding(padding * 2, padding, padding * 2, padding);
                row.setTag(item);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                content.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /** The width of the rows as measured when built, for placing the popup under its button. */
    public int getMeasuredWidth() {
        return content.getMeasuredWidth();
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
