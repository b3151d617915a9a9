/*
 * Small setters that show a view with new content or hide it with GONE. The first two follow a
 * visible flag; the last follows whether the text has content.
 */
package com.galvonex.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.util.StringUtils2;

public class ViewVisibilityHelper {
    public static void setImageVisible(boolean visible, int imgRes, ImageView imageView) {
        if (visible) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imgRes);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public static void setTextVisible(boolean visible, String text, TextView textView) {
        if (visible) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static void setTextIfNotEmpty(String text, TextView textView) {
        // Blank or whitespace-only text hides the view as well as null, and then any old text is
        // left in place.
        if (text == null || StringUtils2.isNullOrBlank(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
