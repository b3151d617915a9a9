/*
 * Encodes a bitmap as full-quality PNG bytes in memory and returns them, or returns null for a
 * null or already recycled bitmap. When shouldRecycled is true, the bitmap is recycled after
 * compression but before the bytes are copied out.
 */
package com.melvenix.android.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapHelper {
	public static byte[] toPngBytes(Bitmap image, boolean shouldRecycled) {
		byte[] result = null;
		if (image != null && !image.isRecycled()) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, os);
			if (shouldRecycled)
				image.recycle();
			result = os.toByteArray();
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
