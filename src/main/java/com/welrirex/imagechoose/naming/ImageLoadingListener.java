/*
 * Callbacks for one image load, keyed by an id and its target view, reporting the start, a
 * failure, or completion with the bitmap.
 */
package com.welrirex.imagechoose.naming;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
	public void onLoadingStarted(String id, View view);
	public void onLoadingFailed(String id, View view);
	public void onLoadingComplete(String id, View view, Bitmap image);
}
