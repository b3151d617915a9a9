/*
 * Bare field bag for reusing icon, image, title and subtitle views.
 */
package com.melvenix.android.ui.groupfile;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewCache {
    public ImageView iconView;
    public ImageView imageView;
    public TextView titleView;
    public TextView subtitleView;
}
