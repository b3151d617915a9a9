/*
 * Scales a bitmap to a 60 by 75 dp box, converted through dpToPx, using BitmapUtils.scaleBitmap.
 */
package com.dornemex.eas.eclite.common;

import android.graphics.Bitmap;

import com.melvenix.android.util.SystemUtils.DisplayUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils.BitmapUtils;

public class AvatarScaler {
	
	public static Bitmap scale(Bitmap bitmap) {
		return BitmapUtils.scaleBitmap(bitmap, DisplayUtils.dpToPx(60.0F), DisplayUtils.dpToPx(75.0F));
	}
	
	
}
